package com.talviren.ssczlib.entity

/**
 * Body of queryUserCenterMessages; it carries only the PageBean.
 */
class UserCenterMsgReq(val pageBean: PageBean)
