package com.talviren.ssczlib.entity

/**
 * Four non-null strings: username, password, imgCode and picToken.
 */
class LoginReq(val username: String, val password: String, val imgCode: String, val picToken: String)
