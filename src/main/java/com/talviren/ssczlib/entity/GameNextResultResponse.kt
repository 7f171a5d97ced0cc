package com.talviren.ssczlib.entity

/**
 * next holds a period and three Int times; previous has only a period; live is nullable.
 */
class GameNextResultResponse(val next: NextBean, val previous: PreviousBean, val live: String?) {
    class NextBean(val period: String, val openTime: Int, val forbidTime: Int, val time: Int)

    class PreviousBean(val period: String)
}
