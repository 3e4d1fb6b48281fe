/*
 * Builds a request to "common_api/getChatModelList" that sends no parameters and gets back a list
 * of model entries. Each BeanItem stores its fields as text, except user_select, which is an Int.
 * It also offers two read-only aliases and implements Parcelable, so an entry can be passed
 * between Android components. writeToParcel and CREATOR must handle the same ten values in the
 * same order, or the fields will shift into one another.
 */
package com.melnenix.liveai.http.api

import android.os.Parcel
import android.os.Parcelable

import com.hjq.http.config.IRequestApi

/**
 * 获取ai聊天模型信息
 */
class GetChatModelListApi : IRequestApi {
    override fun getApi(): String {
       return "common_api/getChatModelList"
    }

    /**
     * Subclassing ArrayList fixes the element type to BeanItem, so the response array maps onto a
     * concrete class.
     */
    class Bean : java.util.ArrayList<BeanItem>()

    data class BeanItem(
        var describe: String? = "",
        var free_num: String? = "0",
        var id: String? = "0",
        var is_exclusive: String? = "",
        var money: String? = "0",
        var name: String? = "",
        var sort: String? = "0",
        var status: String? = "",
        var type: String? = "",
        var user_select: Int? = 0
    ):Parcelable {
        /** "1" for a members-only model, as the list marks it. */
        val is_vip: String? get() = is_exclusive

        /** 1 for the model the user chats with now. */
        val isSelected: Int? get() = user_select

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BeanItem> = object : Parcelable.Creator<BeanItem> {
                override fun createFromParcel(parcel: Parcel): BeanItem {
                    // Reads the nine strings in exactly the order writeToParcel wrote them; the
                    // last field then takes one or two ints, depending on the flag.
                    return BeanItem(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        // a leading 0 marks a null user_select
                        if (parcel.readInt() == 0) null else parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<BeanItem?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * With user_select = 3 the parcel ends with 1, 3; with null it ends with a single 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(describe)
            parcel.writeString(free_num)
            parcel.writeString(id)
            parcel.writeString(is_exclusive)
            parcel.writeString(money)
            parcel.writeString(name)
            parcel.writeString(sort)
            parcel.writeString(status)
            parcel.writeString(type)
            // The mutable property is copied to a local so that the null check and the write see
            // the same value.
            val userSelect = user_select
            if (userSelect == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(userSelect)
            }
        }
    }

}
