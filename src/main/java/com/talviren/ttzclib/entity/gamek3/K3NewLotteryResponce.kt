package com.talviren.ttzclib.entity.gamek3

/** The round being sold (issue, seconds left) and the last draw. */
class K3NewLotteryResponce {
    var issue: String = ""
    var time: Int = 0
    var last_issue: String = ""
    /**
     * This is comma-separated. For example, "2,5,5" is drawn as three dice.
     */
    var last_number: String = ""
}
