package com.talviren.ssczlib.entity

/**
 * Paging, a game string, and a date that may be null.
 */
class LotteryHistoryReq(val pageBean: PageBean, val game: String, val date: String?)
