package com.talviren.ssczlib.entity

import java.io.Serializable

/**
 * Game menu tree: each Menu holds GroupsBean groups, each group holds ItemsBean items, and each
 * Menu also has OptionBean options. The root and all four nested classes implement Serializable.
 */
class GameItemsResponse(val items: List<Menu>) : Serializable {
    class Menu(val title: String, val page: String, val view: String, val special: String, val groups: List<GroupsBean>,
               val options: List<OptionBean>) : Serializable

    class GroupsBean(val title: String, val group: String, val items: List<ItemsBean>) : Serializable

    /**
     * Each item has two odds strings, a description, and the Int lists restrictions and limits.
     */
    class ItemsBean(val title: String, val item: String, val odds: String, val odds2: String, val description: String,
                    val restrictions: List<Int>, val limits: List<Int>) : Serializable

    class OptionBean(val title: String, val option: String) : Serializable
}
