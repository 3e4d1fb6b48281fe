package com.melnenix.liveai.http.api

import android.os.Parcel
import android.os.Parcelable
import com.hjq.http.config.IRequestApi

/**
 * The role tags to choose from, grouped by category; the group named "自定义" holds the user's
 * own.
 */
class UserGetRoleTagsApi : IRequestApi {

    var type: String? = null

    override fun getApi(): String {
        return "user/getRoleTags"
    }

    class Bean : ArrayList<BeanItem>()

    data class BeanItem(
        val name: String? = null,
        val tags: List<Data>? = null
    )

    /**
     * A tag; the id "-1" marks the add placeholder. Parcelable because AiInfoApi.Bean and
     * AiMyList.Data carry tags in their parcels.
     */
    data class Data(
        val name: String? = null,
        val id: String? = null,
        val value: String? = null
    ) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(id)
            parcel.writeString(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
