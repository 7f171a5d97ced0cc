package com.talviren.ssczlib.entity

/**
 * Pay channels, each a title with nullable options that carry a showNum, a channel id and Int
 * money limits.
 */
class ChongZhiChannels(val channels: MutableList<ChannelsBean>?) {
    class ChannelsBean(val title: String, val options: List<OptionsBean>?) {
        class OptionsBean(val title: String, val showNum: Int, val channel: Int, val moneyMin: Int, val moneyMax: Int, val src: String)
    }
}
