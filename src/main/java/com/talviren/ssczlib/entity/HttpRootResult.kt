package com.talviren.ssczlib.entity

import com.google.gson.annotations.SerializedName

/** The reply of every lottery API call; [code] 0 is success, [msg] the server message. */
class HttpRootResult<out T>(val code: Int, @SerializedName("message") val msg: String, val data: T)
