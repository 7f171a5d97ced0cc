package com.talviren.ssczlib.entity

import java.io.Serializable

/**
 * The class and its two nested types are Serializable. It holds a url, a FormBean with channel,
 * showNum, time, userId and sign, and a nullable banks list of code/name pairs.
 */
class PayTransfer(val url: String, val form: FormBean, val banks: List<BanksBean>?) : Serializable {
    class FormBean(val url: String, val money: String, val channel: Int, val showNum: Int, val time: Int, val bank: String,
                   val userId: Int, val sign: String, val type: String) : Serializable

    class BanksBean(val code: String, val name: String) : Serializable
}
