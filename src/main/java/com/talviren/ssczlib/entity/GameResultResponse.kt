package com.talviren.ssczlib.entity

/**
 * lotteryResult is nullable; each row has Int open numbers and detail strings.
 */
class GameResultResponse(val lotteryResult: LotteryResultBean?) {
    class LotteryResultBean(val period: String, val dataList: List<DataBean>)

    class DataBean(val open_num: List<OpenNumBean>, val detail: List<String>)

    class OpenNumBean(val num: Int)
}
