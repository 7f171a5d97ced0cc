package com.talviren.ssczlib.entity

/**
 * Reply of queryBettingRecords. The rows, the sum row and the nullable header all use HeaderBean's
 * seven string columns; days is an Int.
 */
class BettingRecordResp(val betLog: BetLogBean) {
    class BetLogBean(val dataList: List<HeaderBean>, val sum: HeaderBean, val header: HeaderBean?, val days: Int) {
        class HeaderBean(val period: String, val item: String, val money: String, val rate: String, val hit: String,
                         val hit_money: String, val rt: String)
    }
}
