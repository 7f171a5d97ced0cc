package com.talviren.ssczlib.module.game.select

/**
 * Told when a game's play items have been fetched: true on success, false on a server or network
 * error.
 */
interface OnItemsLoadListener {

    /**
     * GameActivity stops its refresh spinner for either value.
     */
    fun onLoaded(success: Boolean)
}
