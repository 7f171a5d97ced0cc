package com.talviren.ssczlib.entity

/**
 * msgResult is nullable; each message has an Int id and nullable content.
 */
class HomeMsgResponse(val msgResult: MsgResultBean?) {
    class MsgResultBean(val msg_list: List<MsgListBean>) {
        class MsgListBean(val msg_id: Int, val content: String?)
    }
}
