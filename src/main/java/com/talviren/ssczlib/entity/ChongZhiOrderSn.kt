package com.talviren.ssczlib.entity

/**
 * Read-only wrapper around a single orderSn string.
 */
class ChongZhiOrderSn(val orderSn: String)
