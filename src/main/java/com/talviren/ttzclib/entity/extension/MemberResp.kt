/*
 * Wraps a member list reply; list starts as an empty ArrayList rather than null, so callers can
 * pass it straight to addAll.
 */
package com.talviren.ttzclib.entity.extension

class MemberResp {
    var list: ArrayList<Member> = ArrayList()

    class Member {
        var username: String = ""
        var regTime: Long = 0
        var updateTime: String = ""
        var tjyxzh: String = ""
        var icoin: Int = 0
        var thumb: String = ""
    }
}
