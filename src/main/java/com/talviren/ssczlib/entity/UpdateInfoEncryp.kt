package com.talviren.ssczlib.entity

/**
 * An Int code, with data kept as one plain String.
 */
class UpdateInfoEncryp(val code: Int, val data: String)
