package com.talviren.ssczlib.entity

/**
 * Nullable games list; each game has game, name and icon strings.
 */
class PokerGameResponse(val games: List<PokerBean>?) {
    class PokerBean(val game: String, val name: String, val icon: String)
}
