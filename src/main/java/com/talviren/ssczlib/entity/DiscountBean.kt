package com.talviren.ssczlib.entity

/**
 * Events, each with an Int id and title, at, description and img strings.
 */
class DiscountBean(val events: List<EventsBean>) {
    class EventsBean(val id: Int, val title: String, val at: String, val description: String, val img: String)
}
