package com.talviren.ssczlib.entity

/**
 * Reply of queryWithdrawalRecords: rows, a sum row and a nullable header, each with five non-null
 * strings.
 */
class WithdrawalRecordResp(val withdrawLog: WithdrawLogBean) {
    class WithdrawLogBean(val dataList: List<HeaderBean>, val sum: HeaderBean, val header: HeaderBean?) {
        class HeaderBean(val order_sn: String, val money: String, val status: String, val remark: String, val rt: String)
    }
}
