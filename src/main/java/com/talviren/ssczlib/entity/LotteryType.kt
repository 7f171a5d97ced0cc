package com.talviren.ssczlib.entity

/** Row layout of a draw result: PK10 squares, balls, dice, coloured balls (六合彩). */
enum class LotteryType { SQUARE, ROUND, DICE, ROUND_COLOR }
