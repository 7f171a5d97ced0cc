package com.talviren.ssczlib.entity

/**
 * One announcement: title, at, img and detail, all non-null strings.
 */
class DiscountDetail(val announcement: AnnouncementBean) {
    class AnnouncementBean(val title: String, val at: String, val img: String, val detail: String)
}
