package com.talviren.ssczlib.entity

/**
 * Games, each with game, name, category, img and time_desc strings and an Int show.
 */
class HomeGameResponse(val games: List<GamesBean>) {
    class GamesBean(val game: String, val name: String, val category: String, val img: String, val time_desc: String, val show: Int)
}
