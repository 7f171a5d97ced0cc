package com.talviren.ssczlib.entity

import com.talviren.commonlib.weight.recycler.multitype.MultiItem

/** One draw in the results history; [type] and [coverNum] are set by the screen from the reply's view. */
class LotteryInfo(val period: String, val open_date: String, val open_num: List<OpenNumBean>, val detail: List<String>) : MultiItem {
    /**
     * Not read from the JSON. type stays SQUARE and coverNum stays null until the screen sets
     * them.
     */
    var type: LotteryType = LotteryType.SQUARE
    var coverNum: List<String>? = null

    class OpenNumBean(val num: Int)
}
