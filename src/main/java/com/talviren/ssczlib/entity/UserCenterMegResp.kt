package com.talviren.ssczlib.entity

/**
 * Reply of queryUserCenterMessages: messages with title, content and rt strings.
 */
class UserCenterMegResp(val msgList: List<MsgListBean>) {
    class MsgListBean(val title: String, val content: String, val rt: String)
}
