package com.talviren.ttzclib.entity.gamek3

/** The user's credit on one chess/card platform. */
class LotteryGameBalance {
    /**
     * id is a String here, unlike the Int ids on the other entities.
     */
    var id: String = ""
    var pic: String = ""
    var title: String = ""
    var coin: Double = 0.0
}
