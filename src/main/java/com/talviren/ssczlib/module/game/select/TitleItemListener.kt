/*
 * Callback, with no default body, for an item chosen under a title.
 */
package com.talviren.ssczlib.module.game.select

import com.talviren.ssczlib.entity.GameItemsResponse

interface TitleItemListener {

    fun onTitleItemSelected(title: String, item: GameItemsResponse.ItemsBean, isAdd: Boolean)
}
