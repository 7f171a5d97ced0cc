package com.talviren.ttzclib.entity.http

/** The K3 backend's envelope: code 200 carries data, any other code carries msg. */
class HttpRootResult<T> {
    var code: Int = 0
    var msg: String? = null
    /**
     * data is null until it is set, despite its non-null type T, so check code first.
     */
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
}
