package com.talviren.ttzclib.module.gamek3.adapter.odds.listener

import com.talviren.ttzclib.entity.gamek3.K3GameResponce.Menu.MenuItem.MenuItemPlay

/** Told when an odds cell is picked or dropped. */
interface OddsItemListener {
    /**
     * Has an empty default, so implementers need only override onItemTitleSelected.
     */
    fun onItemSelected(item: MenuItemPlay, selected: Boolean) {}

    fun onItemTitleSelected(itemTitle: String, item: MenuItemPlay, selected: Boolean)
}
