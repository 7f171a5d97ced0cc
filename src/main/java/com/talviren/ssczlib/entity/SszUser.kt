package com.talviren.ssczlib.entity

/**
 * User ids, username, phone, sid, a Float balance and a pinCodeSet flag.
 */
class SszUser(val userid: String, val username: String, val phone: String, val sid: String, val balance: Float, val pinCodeSet: Boolean)
