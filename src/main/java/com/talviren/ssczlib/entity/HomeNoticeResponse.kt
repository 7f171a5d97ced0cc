package com.talviren.ssczlib.entity

/**
 * Holds exactly two non-null strings: domain and notice.
 */
class HomeNoticeResponse(val domain: String, val notice: String)
