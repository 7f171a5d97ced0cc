package com.talviren.ssczlib.entity

/**
 * Body of queryWithdrawalRecords: a PageBean and a day string.
 */
class WithdrawalRecordReq(val pageBean: PageBean, val day: String)
