/*
 * A balance record: coin starts at 0.0 and thumb starts empty until filled.
 */
package com.talviren.ttzclib.entity.gamek3

class Balance {
    var coin: Double = 0.0
    var thumb: String = ""
}
