/*
 * Makes a platform and its game list parcelable. writeToParcel writes game_id, title, titlepic and
 * desc as strings, then the games as a typed list. The Parcel constructor reads them in exactly
 * that order, rebuilds the games with DataBean.CREATOR and replaces nulls with empty values. A new
 * field must be added at the same position on both sides.
 */
package com.talviren.ttzclib.entity.gamek3

import android.os.Parcel
import android.os.Parcelable

/** A chess/card platform and its games. */
class LotteryGameBean(
    var game_id: String = "",
    var title: String = "",
    var titlepic: String = "",
    var desc: String = "",
    var data: ArrayList<DataBean> = ArrayList()
) : Parcelable {

    constructor(p: Parcel) : this(p.readString() ?: "", p.readString() ?: "", p.readString() ?: "",
        p.readString() ?: "", p.createTypedArrayList(DataBean.CREATOR) ?: ArrayList())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(game_id)
        dest.writeString(title)
        dest.writeString(titlepic)
        dest.writeString(desc)
        dest.writeTypedList(data)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LotteryGameBean> {
        override fun createFromParcel(p: Parcel) = LotteryGameBean(p)
        override fun newArray(size: Int) = arrayOfNulls<LotteryGameBean>(size)
    }
}
