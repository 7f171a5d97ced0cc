package com.talviren.ssczlib.entity

/**
 * Body of queryReappearanceRecords: a PageBean and a day string.
 */
class ReappearanceRecordReq(val pageBean: PageBean, val day: String)
