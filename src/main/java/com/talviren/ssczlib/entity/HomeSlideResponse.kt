package com.talviren.ssczlib.entity

/**
 * Non-null list of slides, each holding only an src string.
 */
class HomeSlideResponse(val slides: List<SlidesBean>) {
    class SlidesBean(val src: String)
}
