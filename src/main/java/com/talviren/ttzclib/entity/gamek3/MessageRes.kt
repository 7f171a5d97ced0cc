package com.talviren.ttzclib.entity.gamek3

/** A site message shown in the messages dialog. */
class MessageRes {
    /**
     * Both fields may be null, unlike most entities here, which default to empty.
     */
    var title: String? = null
    var content: String? = null
}
