package com.talviren.ssczlib.entity

/**
 * Body of queryBettingRecords: paging, a date, and a nullable gameType.
 */
class BettingRecordReq(val pageBean: PageBean, val date: String, val gameType: String?)
