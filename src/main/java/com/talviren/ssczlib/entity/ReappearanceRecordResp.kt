package com.talviren.ssczlib.entity

/**
 * Reply of queryReappearanceRecords: rows, a sum row and a nullable header, each with order_sn,
 * money, remark and rt.
 */
class ReappearanceRecordResp(val rebateLog: RebateLogBean) {
    class RebateLogBean(val dataList: List<HeaderBean>, val sum: HeaderBean, val header: HeaderBean?) {
        class HeaderBean(val order_sn: String, val money: String, val remark: String, val rt: String)
    }
}
