package com.talviren.ssczlib.entity

/**
 * A picToken with its picUrl; LoginReq has a matching picToken field.
 */
class VerificationCodeResp(val picToken: String, val picUrl: String)
