package com.talviren.ssczlib.entity

/**
 * lotteryResult holds view, the LotteryInfo rows and a nullable list of dates.
 */
class LotteryHistoryResp(val lotteryResult: LotteryResultBean) {
    class LotteryResultBean(val view: String, val dataList: List<LotteryInfo>, val dates: List<String>?)
}
