package com.talviren.ssczlib.entity

/**
 * Wraps one Float balance; ChongZhiYuE reuses the inner BalanceResultBean.
 */
class BalanceResponse(val balanceResult: BalanceResultBean) {
    class BalanceResultBean(val balance: Float)
}
