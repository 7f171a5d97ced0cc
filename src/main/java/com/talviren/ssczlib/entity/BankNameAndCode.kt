package com.talviren.ssczlib.entity

/**
 * Pairs a bank's display name with its code, both non-null.
 */
class BankNameAndCode(val bankName: String, val bankCode: String)
