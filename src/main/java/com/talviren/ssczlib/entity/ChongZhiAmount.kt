package com.talviren.ssczlib.entity

import com.google.gson.annotations.SerializedName

/**
 * Nullable amount options, plus the JSON key "default" read into defaultX.
 */
class ChongZhiAmount(val options: List<Int>?, @SerializedName("default") val defaultX: Int)
