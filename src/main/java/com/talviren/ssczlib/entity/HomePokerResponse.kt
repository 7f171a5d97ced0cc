package com.talviren.ssczlib.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds a nullable list of services. Each ServicesBean is a Parcelable, written and read field by
 * field in one fixed order, and every field starts with a non-null default.
 */
class HomePokerResponse(val services: List<ServicesBean>?) {

    /** A poker platform; [status], [inStatus], [outStatus] "1" = on. An empty one is the local "额度转换" entry. */
    class ServicesBean() : Parcelable {
        var service: String = ""
        var name: String = ""
        var desc: String = ""
        var logo: String = ""
        var status: String = ""
        var inStatus: String = ""
        var outStatus: String = ""
        /**
         * The JSON key "default" is read into this property.
         */
        @SerializedName("default") var defaultX: String = ""
        var options: List<String> = emptyList()

        /**
         * Reads in writeToParcel's exact order: eight strings, then the list. A null string
         * becomes empty, and a null list becomes an empty list.
         */
        private constructor(p: Parcel) : this() {
            service = p.readString() ?: ""; name = p.readString() ?: ""; desc = p.readString() ?: ""; logo = p.readString() ?: ""
            status = p.readString() ?: ""; inStatus = p.readString() ?: ""; outStatus = p.readString() ?: ""
            defaultX = p.readString() ?: ""; options = p.createStringArrayList() ?: emptyList<String>()
        }

        override fun writeToParcel(p: Parcel, flags: Int) {
            // This order must match the private Parcel constructor, so a new field has to go into
            // both at the same position.
            for (s in arrayOf(service, name, desc, logo, status, inStatus, outStatus, defaultX)) p.writeString(s)
            p.writeStringList(options)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ServicesBean> {
            override fun createFromParcel(p: Parcel) = ServicesBean(p)
            override fun newArray(size: Int) = arrayOfNulls<ServicesBean>(size)
        }
    }
}
