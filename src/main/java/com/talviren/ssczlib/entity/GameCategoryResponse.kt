package com.talviren.ssczlib.entity

/**
 * Categories, each with a title, a category key and games given as game/name pairs.
 */
class GameCategoryResponse(val categories: List<CategoryBean>) {
    class CategoryBean(val title: String, val category: String, val games: List<GamesBean>) {
        class GamesBean(val game: String, val name: String)
    }
}
