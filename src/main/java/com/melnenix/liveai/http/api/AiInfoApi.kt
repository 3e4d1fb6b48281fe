/*
 * Describes a request for the "ai/info" endpoint through EasyHttp's IRequestApi and IRequestCache
 * interfaces, and the hand-written Parcelable models of its reply. A caller builds AiInfoApi with
 * chained setters, and EasyHttp reads its path, cache mode and one-day cache time through the
 * overrides. Bean holds the reply under snake_case names and adds camelCase and null-to-empty
 * aliases. Bean nests AiCardGroupInfo, UserIdentity and a list of UserGetRoleTagsApi.Data. In each
 * Parcelable type, writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, or every later field is read from the wrong position.
 */
package com.melnenix.liveai.http.api

import android.os.Parcel
import android.os.Parcelable
import com.hjq.http.annotation.HttpIgnore
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestCache
import com.hjq.http.model.CacheMode
import java.util.concurrent.TimeUnit

/**
 * Request descriptor: each setter returns this, so a call such as
 * AiInfoApi().setId(x).setCacheMode(mode) builds it in one expression, and EasyHttp then calls the
 * three overrides.
 */
class AiInfoApi : IRequestApi, IRequestCache {

    @JvmField var id: String? = null

    @HttpIgnore
    @JvmField var cacheMode: CacheMode = CacheMode.USE_CACHE_FIRST

    /**
     * Takes effect only for requests built after the call, because getCacheMode reads this field
     * each time it is asked.
     */
    fun setCacheMode(cacheMode: CacheMode): AiInfoApi {
        this.cacheMode = cacheMode
        return this
    }

    fun setId(id: String?): AiInfoApi {
        this.id = id
        return this
    }

    /**
     * Cached replies stay valid for one day: TimeUnit.DAYS.toMillis(1) = 86,400,000 ms.
     */
    override fun getCacheTime(): Long {
        return TimeUnit.DAYS.toMillis(1)
    }

    override fun getApi(): String {
        return "ai/info"
    }

    /**
     * Returns USE_CACHE_FIRST unless setCacheMode replaced it.
     */
    override fun getCacheMode(): CacheMode {
        return cacheMode
    }

    /**
     * Reply model. As a data class, its equals, hashCode, copy and toString cover only these
     * constructor properties, not the derived accessors in the body. The defaults ("", "0", empty
     * lists) apply only when an argument is omitted. The Parcel constructor passes every value it
     * reads, so a field that was null before parcelling is still null after, not "".
     */
    data class Bean(
        var ai_card_group_info: AiCardGroupInfo? = AiCardGroupInfo(),
        var auth_status: String? = "",
        var author_avatar: String? = "",
        var author_name: String? = "",
        var bg_image: String? = "",
        var bg_image_original: String? = "",
        var bg_image_base: String? = "",
        var bg_image_id: String? = "",
        var chat_use_num: String? = "",
        var code: String? = "",
        var comment_num: String? = "",
        var create_time: String? = "",
        var create_user: String? = "",
        var create_user_show_status: Int? = 0,
        var fail_reason: String? = "",
        var follow_num: String? = "",
        var followed_num: String? = "",
        var friends_num: String? = "",
        var head_image: String? = "",
        var head_image_base: String? = "",
        var head_image_id: String? = "",
        var id: String? = "",
        var im_user_id: String? = "",
        var image_desc: String? = "",
        var introduction: String? = "",
        var is_ai_card_open: Int? = 0,
        var is_can_update_image: Int? = 0,
        var is_follow: Int? = 0,
        var is_new_timbre: Int? = 0,
        var is_show_settings: Int? = 0,
        var link_num: String? = "0",
        var message_num: String? = "0",
        var nickname: String? = "",
        var open_remark: String? = "",
        var painting_style: String? = "",
        var settings: String? = "",
        var sex: String? = "",
        var status: String? = "",
        var tags: List<String>? = listOf(),
        var timbre_id: String? = "",
        var update_time: String? = "",
        var user_identity: UserIdentity? = UserIdentity(),
        var voice_use_num: String? = "",
        var open_remark_read_content: String? = "",
        var open_remark_duration: String? = "",
        var memory_total_slot: String? = "",
        var memory_used_slot: String? = "",
        var memory_perm_status: String? = "",
        var memory_perm_bought: String? = "",
        var type: String? = "",
        var role_tags: List<UserGetRoleTagsApi.Data?>? = arrayListOf(),
        var role_tags_collection: List<String>? = arrayListOf()
    ): Parcelable {
        // Screens read the fields under camelCase names; the *Value forms give "" for null.
        @get:JvmName("idValue") val idValue: String get() = id.orEmpty()
        // Without @get:JvmName the property's JVM getter would also be named getIdValue and clash
        // with this function. With the rename, Java sees both idValue() and getIdValue(), and both
        // return the same string. The same pairing repeats for the next seven fields.
        fun getIdValue(): String = idValue
        @get:JvmName("nicknameValue") val nicknameValue: String get() = nickname.orEmpty()
        fun getNicknameValue(): String = nicknameValue
        @get:JvmName("introductionValue") val introductionValue: String get() = introduction.orEmpty()
        fun getIntroductionValue(): String = introductionValue
        @get:JvmName("messageNumValue") val messageNumValue: String get() = message_num.orEmpty()
        fun getMessageNumValue(): String = messageNumValue
        @get:JvmName("bgImageValue") val bgImageValue: String get() = bg_image.orEmpty()
        fun getBgImageValue(): String = bgImageValue
        @get:JvmName("bgImageOriginalValue") val bgImageOriginalValue: String get() = bg_image_original.orEmpty()
        fun getBgImageOriginalValue(): String = bgImageOriginalValue
        @get:JvmName("memoryPermStatusValue") val memoryPermStatusValue: String get() = memory_perm_status.orEmpty()
        fun getMemoryPermStatusValue(): String = memoryPermStatusValue
        @get:JvmName("memoryPermBoughtValue") val memoryPermBoughtValue: String get() = memory_perm_bought.orEmpty()
        fun getMemoryPermBoughtValue(): String = memoryPermBoughtValue
        // These have no JvmName or twin function, so their Java getters keep the default names,
        // for example getMemoryUsedSlotValue(). roleTagsValue turns a null list into an empty one.
        val memoryUsedSlotValue: String get() = memory_used_slot.orEmpty()
        val memoryTotalSlotValue: String get() = memory_total_slot.orEmpty()
        val openRemarkValue: String get() = open_remark.orEmpty()
        val roleTagsValue: List<UserGetRoleTagsApi.Data?> get() = role_tags.orEmpty()
        // Plain function, not a property, so Kotlin callers write getTypeValue(). A null type
        // becomes "".
        fun getTypeValue(): String = type.orEmpty()
        // Unlike the *Value forms, this returns head_image as is, null included. The JvmName
        // rename to headImage() frees the name getHeadImage for the function below.
        @get:JvmName("headImage") val headImage: String? get() = head_image
        fun getHeadImage(): String? = head_image
        // A Kotlin property whose name starts with "is" gets the JVM getter isFollow(), so
        // getIsFollow() does not clash. Both return the raw nullable Int.
        val isFollow: Int? get() = is_follow
        fun getIsFollow(): Int? = is_follow
        val authorName: String? get() = author_name
        val commentNum: String? get() = comment_num
        val createUser: String? get() = create_user
        val followedNum: String? get() = followed_num
        val friendsNum: String? get() = friends_num
        val timbreId: String? get() = timbre_id
        val openRemarkDuration: String? get() = open_remark_duration
        val openRemarkReadContent: String? get() = open_remark_read_content
        // Read-write aliases: assigning through them changes the underlying snake_case field. That
        // change therefore shows up in equals, copy and the parcelled form.
        var userIdentity: UserIdentity?
            get() = user_identity
            set(value) { user_identity = value }
        var memoryPermStatus: String?
            get() = memory_perm_status
            set(value) { memory_perm_status = value }
        var memoryPermBought: String?
            get() = memory_perm_bought
            set(value) { memory_perm_bought = value }
        var memoryUsedSlot: String?
            get() = memory_used_slot
            set(value) { memory_used_slot = value }
        var memoryTotalSlot: String?
            get() = memory_total_slot
            set(value) { memory_total_slot = value }

        // The author list card shows these.
        val name: String? get() = nickname
        val content: String? get() = introduction
        val image: String? get() = bg_image
        val num: String? get() = message_num

        // Reads back in exactly the order writeToParcel writes. A nested object or nullable Int is
        // read only after its presence flag. For example, a flag of 0 before
        // create_user_show_status yields null and consumes no value int. String lists use
        // createStringArrayList, which returns null when writeStringList was given null.
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) AiCardGroupInfo.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) UserIdentity.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // createTypedArrayList reads the size int that writeToParcel wrote after the outer
                // flag. For each element it then reads that element's own 1/0 flag before calling
                // the element CREATOR, which mirrors the per-element loop in writeToParcel.
                parcel.createTypedArrayList(UserGetRoleTagsApi.Data.CREATOR)
            } else {
                null
            },
            parcel.createStringArrayList()
        )

        // Writes every constructor property in declaration order. Strings are written directly,
        // since writeString accepts null. A nested Parcelable or nullable Int is preceded by 1
        // when present or 0 when null.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt (ai_card_group_info?.let { 1 } ?: 0)
                // Inside run the receiver is the AiCardGroupInfo, so this calls that object's
                // writeToParcel, not Bean's. Its 18 strings are written inline into the same
                // parcel.
                ai_card_group_info?.run { writeToParcel(parcel, flags) }

                writeString(auth_status)
                writeString(author_avatar)
                writeString(author_name)
                writeString(bg_image)
                writeString(bg_image_original)
                writeString(bg_image_base)
                writeString(bg_image_id)
                writeString(chat_use_num)
                writeString(code)
                writeString(comment_num)
                writeString(create_time)
                writeString(create_user)

                writeInt (create_user_show_status?.let { 1 } ?: 0)
                // Inside run, this is the Int, while writeInt still resolves to the Parcel from
                // apply. A value of 5 therefore produces the ints 1 then 5, and null produces a
                // lone 0.
                create_user_show_status?.run { writeInt(this) }

                writeString(fail_reason)
                writeString(follow_num)
                writeString(followed_num)
                writeString(friends_num)
                writeString(head_image)
                writeString(head_image_base)
                writeString(head_image_id)
                // Qualified with this@Bean because the receiver inside apply is the Parcel. The
                // qualification makes it explicit that Bean's id is written.
                writeString(this@Bean.id)
                writeString(im_user_id)
                writeString(image_desc)
                writeString(introduction)

                writeInt (is_ai_card_open?.let { 1 } ?: 0)
                is_ai_card_open?.run { writeInt(this) }

                writeInt (is_can_update_image?.let { 1 } ?: 0)
                is_can_update_image?.run { writeInt(this) }

                writeInt (is_follow?.let { 1 } ?: 0)
                is_follow?.run { writeInt(this) }

                writeInt (is_new_timbre?.let { 1 } ?: 0)
                is_new_timbre?.run { writeInt(this) }

                writeInt (is_show_settings?.let { 1 } ?: 0)
                is_show_settings?.run { writeInt(this) }

                writeString(link_num)
                writeString(message_num)
                writeString(nickname)
                writeString(open_remark)
                writeString(painting_style)
                writeString(settings)
                writeString(sex)
                writeString(status)
                // writeStringList handles a null list itself, which is why tags needs no separate
                // presence flag.
                writeStringList(tags)
                writeString(timbre_id)
                writeString(update_time)

                writeInt (user_identity?.let { 1 } ?: 0)
                user_identity?.run { writeToParcel(parcel, flags) }

                writeString(voice_use_num)
                writeString(open_remark_read_content)
                writeString(open_remark_duration)
                writeString(memory_total_slot)
                writeString(memory_used_slot)
                writeString(memory_perm_status)
                writeString(memory_perm_bought)
                writeString(type)

                // role_tags gets an outer presence flag, then its size, then a flag and body for
                // each element. For a list [a, null], that is 1, 2, 1, a's fields, 0.
                writeInt (role_tags?.let { 1 } ?: 0)
                role_tags?.run {
                    writeInt(size)

                    forEach {
                        writeInt (it?.let { 1 } ?: 0)
                        it?.run { writeToParcel(parcel, flags) }
                    }
                }

                // Written last, so it must stay the last value read by the Parcel constructor.
                writeStringList(role_tags_collection)
            }
        }

        // 0 means the parcel carries no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        // Naming the companion CREATOR gives the class the static CREATOR field that Android looks
        // up to rebuild parcelled objects. createFromParcel simply delegates to the Parcel
        // constructor.
        companion object CREATOR : Parcelable.Creator<Bean> {
            override fun createFromParcel(parcel: Parcel): Bean {
                return Bean(parcel)
            }

            override fun newArray(size: Int): Array<Bean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Identity block nested inside Bean. It has no presence flags of its own, so all three strings
     * are always written.
     */
    data class UserIdentity(
        var sex: String? = "",
        var nickname: String? = "",
        var identity: String? = ""
    ): Parcelable {
        /**
         * Null-to-empty views of the three fields. Their Java getters are getNicknameValue(),
         * getSexValue() and getIdentityValue().
         */
        val nicknameValue: String get() = nickname.orEmpty()
        val sexValue: String get() = sex.orEmpty()
        val identityValue: String get() = identity.orEmpty()

        /**
         * Reads sex, nickname and identity in the order writeToParcel writes them. Bean's
         * constructor relies on this call consuming exactly three strings.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(sex)
                writeString(nickname)
                writeString(identity)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UserIdentity> {
            override fun createFromParcel(parcel: Parcel): UserIdentity {
                return UserIdentity(parcel)
            }

            override fun newArray(size: Int): Array<UserIdentity?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Card group data nested inside Bean. Several numeric-looking fields are kept as strings and
     * default to "0", while the other string fields default to "".
     */
    data class AiCardGroupInfo(
        var ai_id: String? = "0",
        var can_open_num: String? = "0",
        var card_num: String? = "0",
        var create_time: String? = "",
        var desc: String? = "",
        var first_price: String? = "",
        var first_price_on_ten: String? = "",
        var fm_image: String? = "",
        var id: String? = "0",
        var introduction: String? = "",
        var is_sell: String? = "",
        var max_price: String? = "",
        var min_price: String? = "",
        var sell_start_time: String? = "0",
        var status: String? = "",
        var title: String? = "",
        var pay_type: String? = "",
        var update_time: String? = ""
    ): Parcelable {
        /**
         * Reads the 18 strings in declaration order. Bean's constructor resumes right after them,
         * so adding or reordering a field here means changing writeToParcel the same way.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Mirrors the Parcel constructor field for field. writeString accepts null values, so no
         * flags are needed.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(ai_id)
                writeString(can_open_num)
                writeString(card_num)
                writeString(create_time)
                writeString(desc)
                writeString(first_price)
                writeString(first_price_on_ten)
                writeString(fm_image)
                writeString(id)
                writeString(introduction)
                writeString(is_sell)
                writeString(max_price)
                writeString(min_price)
                writeString(sell_start_time)
                writeString(status)
                writeString(title)
                writeString(pay_type)
                writeString(update_time)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Static CREATOR used both by Android and by Bean's constructor, which calls
         * AiCardGroupInfo.CREATOR.createFromParcel after reading a presence flag of 1.
         */
        companion object CREATOR : Parcelable.Creator<AiCardGroupInfo> {
            override fun createFromParcel(parcel: Parcel): AiCardGroupInfo {
                return AiCardGroupInfo(parcel)
            }

            override fun newArray(size: Int): Array<AiCardGroupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
