package com.talviren.ssczlib.entity

/**
 * Wraps a nullable BalanceResultBean, so the balance may be absent.
 */
class ChongZhiYuE(val balanceResult: BalanceResponse.BalanceResultBean?)
