/*
 * Callback for selection changes of game options and items, each with an isAdd flag; all methods
 * have empty default bodies, so implementers override only those they need.
 */
package com.talviren.ssczlib.module.game.select

import com.talviren.ssczlib.entity.GameItemsResponse

interface OptionSelectListener {

    fun onTitleOptionSelected(title: String, optionBean: GameItemsResponse.OptionBean, isAdd: Boolean){}

    fun onOptionSelected(optionBean: GameItemsResponse.OptionBean, isAdd: Boolean){}

    fun onItemSelected(itemType: GameItemsResponse.ItemsBean, isAdd: Boolean){}

    fun onItemOptionSelected(item: GameItemsResponse.ItemsBean?, optionBean: GameItemsResponse.OptionBean, isAdd: Boolean){}
}
