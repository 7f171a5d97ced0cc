/*
 * Holds the home reply as read-only properties, which only reflective parsing can set. The android
 * and kf strings, the slide and lottery lists and publicity start non-null. content, my_game and
 * msg start null, so readers must check them. The nested classes are mutable plain holders.
 */
package com.talviren.ttzclib.entity.gamek3

/** The K3 home data (/Api/Ajax/index), also cached as JSON. */
class K3HomeResponce {
    val android: String = ""
    val kf: String = ""
    val slide: ArrayList<SlideBean> = ArrayList()
    val content: ContentBean? = null
    val lottery: ArrayList<LotteryBean> = ArrayList()
    val publicity: PublicityBean = PublicityBean()
    val my_game: ArrayList<LotteryGameBean>? = null
    val msg: MsgBean? = null

    class SlideBean {
        var thumb: String = ""
        var content: String = ""
    }

    class ContentBean {
        var content: String = ""
    }

    class MsgBean {
        var title: String = ""
        var content: String = ""
    }

    class PublicityBean {
        var thumb: String = ""
        var info: String = ""
        var title: String = ""
    }

    class LotteryBean {
        var id: Int = 0
        var type: Int = 0
        var thumb: String = ""
        var info: String = ""
        var title: String = ""
    }
}
