package com.talviren.ssczlib.entity

/**
 * Body of queryRechargeRecords: a PageBean and a day string.
 */
class RechargeRecordReq(val pageBean: PageBean, val day: String)
