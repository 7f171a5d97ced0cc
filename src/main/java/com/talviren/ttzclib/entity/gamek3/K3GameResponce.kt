package com.talviren.ttzclib.entity.gamek3

import java.io.Serializable

/**
 * The betting menu of a lottery type (/Api/Ajax/lottery_bet): the lotteries to switch to
 * (game) and the play categories with their odds (menu).
 */
class K3GameResponce {
    var game: ArrayList<GameBean> = ArrayList()
    var menu: ArrayList<Menu> = ArrayList()

    class GameBean {
        var title: String = ""
        var data: ArrayList<DataBean> = ArrayList()

        // This is not the gamek3 DataBean. Its id and type are the values GameK3Activity.open
        // takes.
        class DataBean {
            var id: Int = 0
            var type: Int = 0
            var title: String = ""
        }
    }

    /**
     * Menu and its items are Serializable, so every field type nested inside them must stay
     * Serializable too.
     */
    class Menu : Serializable {
        var name: String = ""
        var played: ArrayList<MenuItem> = ArrayList()

        class MenuItem : Serializable {
            var title: String = ""
            var play: ArrayList<MenuItemPlay> = ArrayList()

            data class MenuItemPlay(var id: String = "", var name: String = "", var odds: String = "") : Serializable
        }
    }
}
