package com.talviren.ssczlib.entity

/**
 * kefu is both mutable and nullable, and its kefu_url is nullable too.
 */
class CustomerServiceResp(var kefu: KefuBean?) {
    class KefuBean(val kefu_url: String?)
}
