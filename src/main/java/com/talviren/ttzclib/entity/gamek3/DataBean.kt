/*
 * Parcels a game entry as two strings. writeToParcel writes thumb then title, and the Parcel
 * constructor reads them back in that order, turning a null into an empty string. CREATOR rebuilds
 * the instances.
 */
package com.talviren.ttzclib.entity.gamek3

import android.os.Parcel
import android.os.Parcelable

/** One game of a chess/card platform. */
class DataBean(var thumb: String = "", var title: String = "") : Parcelable {

    constructor(p: Parcel) : this(p.readString() ?: "", p.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(thumb)
        dest.writeString(title)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DataBean> {
        override fun createFromParcel(p: Parcel) = DataBean(p)
        override fun newArray(size: Int) = arrayOfNulls<DataBean>(size)
    }
}
