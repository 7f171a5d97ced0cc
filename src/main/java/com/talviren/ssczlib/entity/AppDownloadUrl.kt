/*
 * Nested read-only holder: two Int fields, plus result holding url.
 */
package com.talviren.ssczlib.entity

class AppDownloadUrl(val appResult: AppResultBean) {
    class AppResultBean(val is_direct: Int, val show_links: Int, val result: ResultBean) {
        class ResultBean(val url: String)
    }
}
