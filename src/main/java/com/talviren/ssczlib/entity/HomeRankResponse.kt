package com.talviren.ssczlib.entity

import java.io.Serializable

/**
 * Nullable ranks list; each Serializable entry has userid, money and lottery_name.
 */
class HomeRankResponse(val ranks: List<RanksBean>?) {
    class RanksBean(val userid: String, val money: String, val lottery_name: String) : Serializable
}
