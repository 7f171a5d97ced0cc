/*
 * One member's bet totals, with the amounts held as text that starts at "0".
 */
package com.talviren.ttzclib.entity.extension

class MemberBetting {
    var username: String = ""
    var betAmount: String = "0"
    var zjAmount: String = "0"
    var thumb: String = ""
}
