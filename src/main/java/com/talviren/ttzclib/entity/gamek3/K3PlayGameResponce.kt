package com.talviren.ttzclib.entity.gamek3

/** A placed bet: its order number and the balance left. */
class K3PlayGameResponce {
    var order: String = ""
    /**
     * After a bet, this value replaces the session balance.
     */
    var coin: Double = 0.0
}
