/*
 * Describes a paged request for the user's list of AI characters and the data that comes back from
 * it. The paging values live on the request object, and getApi gives the endpoint path. Bean wraps
 * the reply, and each list entry is a Data. Data is a hand-written Parcelable, so every field is
 * written to and read from a Parcel in one fixed order. That order must stay the same on both
 * sides.
 */
package com.melnenix.liveai.http.api

import ai.ParcelModel
import android.os.Parcel
import android.os.Parcelable
import com.hjq.http.config.IRequestApi

/**
 * Request object whose setters return the same instance, so a caller can chain them, as in
 * AiMyList().setPage(1).setPageSize(20).
 */
class AiMyList : IRequestApi{




    @JvmField var page: Int? = null

    /**
     * Private storage for the page size; setPageSize and the pageSize property both read and write
     * this one field.
     */
    private var page_size: Int? = null

    fun setPage(page: Int?): AiMyList {
        this.page = page
        return this
    }


    fun setPageSize(page_size: Int?): AiMyList {
        this.page_size = page_size
        return this
    }

    /**
     * Property view onto page_size, so a value set through setPageSize is read back here and the
     * reverse.
     */
    var pageSize: Int?
        get() = page_size
        set(value) { page_size = value }



    /**
     * Endpoint path for this request; the HTTP library builds the call from the path returned
     * here.
     */
    override fun getApi(): String {
        return "ai/myAiList"
    }



    /**
     * Reply body: ai_number and count are counters, and data_list holds the entries, any of which
     * may be null. The defaults of 0 and an empty list apply when the object is built without
     * those arguments.
     */
    data class Bean(
        var ai_number: Int? = 0,
        var count: Int? = 0,
        var data_list: List<Data?>? = listOf(),
    ) {
        /**
         * Read-only aliases that return the raw nullable fields unchanged.
         */
        val countValue: Int? get() = count
        val dataListValue: List<Data?>? get() = data_list
    }

    /**
     * All three fields are non-null Strings with no defaults, so every caller must supply each
     * value.
     */
    data class RequestBean(
        var ai_id: String,
        var chat_use_num: String,
        var voice_use_num: String,
    )
    /**
     * One AI character entry. Because writeToParcel and CREATOR are hand-written, adding or moving
     * a field means changing both at the same position, or every later field is read from the
     * wrong bytes.
     */
    @ParcelModel
    data class Data(
        var bg_image: String? = "",
        var chat_use_num: Int? = 0,
        var code: String? = "",
        var comment_num: String? = "0",
        var create_time: String? = "",
        var create_user: String? = "0",
        var fail_reason: String? = "",
        var follow_num: String? = "0",
        var followed_num: String? = "0",
        var message_num: String? = "0",

        var head_image: String? = "",
        var id: String? = "0",
        var im_user_id: String? = "",
        var introduction: String? = "",
        var nickname: String? = "",
        var open_remark: String? = "",
        var sex: String? = "",
        var status: String? = "",
        var tags: List<String?>? = listOf(),
        var timbre_id: String? = "0",
        var update_time: String? = "",
        var voice_use_num: Int? = 0,
        var chatNumCheck: Boolean? = false,
        var voiceNumCheck: Boolean? = false,
        var painting_style: String? = "",//绘画风格
        var image_desc: String? = "",//描述
        var bg_image_id: String? = "",//背景图id
        var head_image_id: String? = "",//头像id
        var bg_image_base: String? = "",
        var head_image_base: String? = "",
        var settings: String? = "",
        var is_show_settings: String? = "",
        var auth_status: String? = "",
        var friends_num: String? = "",
        var is_ai_card_open: String? = "",
        var is_can_update_image: String = "",
        var status_cn: String? = "",
        var role_tags: List<UserGetRoleTagsApi.Data?>? = arrayListOf(),
        var role_tags_collection: List<String?>? = arrayListOf(),
        var unRead: Int? = 0,
        var is_follow: Int? = 0,
        // 记忆相关字段
        var memory_total_slot: String? = "",
        var memory_used_slot: String? = "",
        var memory_perm_status: String? = "",
        var memory_perm_bought: String? = "",
        // 草稿箱相关字段
        var draftsImageUrl: String? = null,
        var draftsImageFile: String? = null,
        var draftsTimbreName: String? = null,



    ) : Parcelable {
        // The create screen and the list read and fill these camelCase views of the fields.
        val idValue: String get() = id.orEmpty()
        // orEmpty turns null into "", so these views never return null, while the plain aliases
        // below pass null through.
        val nicknameValue: String get() = nickname.orEmpty()
        val introductionValue: String get() = introduction.orEmpty()
        val messageNumValue: String get() = message_num.orEmpty()
        val statusValue: String get() = status.orEmpty()
        val statusCnValue: String get() = status_cn.orEmpty()
        val statusCn: String? get() = status_cn
        val failReason: String? get() = fail_reason
        val bgImage: String? get() = bg_image
        val headImage: String? get() = head_image
        val bgImageBase: String? get() = bg_image_base
        val bgImageId: String? get() = bg_image_id
        val headImageBase: String? get() = head_image_base
        val headImageId: String? get() = head_image_id
        val isFollow: Int? get() = is_follow
        val memoryPermBought: String? get() = memory_perm_bought
        val memoryPermStatus: String? get() = memory_perm_status
        var imageDesc: String?
            get() = image_desc
            set(value) { image_desc = value }
        var paintingStyle: String?
            get() = painting_style
            set(value) { painting_style = value }
        var openRemark: String?
            get() = open_remark
            set(value) { open_remark = value }
        var authStatus: String?
            get() = auth_status
            set(value) { auth_status = value }
        var timbreId: String?
            get() = timbre_id
            set(value) { timbre_id = value }
        // The getter drops null entries, so [a, null, b] reads as [a, b]; the setter stores the
        // given list as is.
        var roleTags: List<UserGetRoleTagsApi.Data>?
            get() = role_tags?.filterNotNull()
            set(value) { role_tags = value }



        // Strings are written directly, because writeString accepts null. Each nullable Int or
        // Boolean is written as a presence flag, 0 or 1, followed by the value only when it is
        // present.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(bg_image)
            // For example, chat_use_num = 5 writes 1 then 5, while null writes only 0, and the
            // reader then skips the value.
            dest.writeInt(chat_use_num.let { if (it == null) 0 else 1 })
            chat_use_num?.let { dest.writeInt(it) }
            dest.writeString(code)
            dest.writeString(comment_num)
            dest.writeString(create_time)
            dest.writeString(create_user)
            dest.writeString(fail_reason)
            dest.writeString(follow_num)
            dest.writeString(followed_num)
            dest.writeString(message_num)
            dest.writeString(head_image)
            dest.writeString(id)
            dest.writeString(im_user_id)
            dest.writeString(introduction)
            dest.writeString(nickname)
            dest.writeString(open_remark)
            dest.writeString(sex)
            dest.writeString(status)
            // A null list is written with a length of -1, so createStringArrayList on the reading
            // side gives back null.
            dest.writeStringList(tags)
            dest.writeString(timbre_id)
            dest.writeString(update_time)
            dest.writeInt(voice_use_num.let { if (it == null) 0 else 1 })
            voice_use_num?.let { dest.writeInt(it) }
            dest.writeInt(chatNumCheck.let {if (it == null) 0 else 1})
            // The Boolean is stored as an int, so true writes 1,1, false writes 1,0 and null
            // writes only 0.
            if (chatNumCheck != null) dest.writeInt(if (chatNumCheck == true) 1 else 0)
            dest.writeInt(voiceNumCheck.let {if (it == null) 0 else 1})
            if (voiceNumCheck != null) dest.writeInt(if (voiceNumCheck == true) 1 else 0)
            dest.writeString(painting_style)
            dest.writeString(image_desc)
            dest.writeString(bg_image_id)
            dest.writeString(head_image_id)
            dest.writeString(bg_image_base)
            dest.writeString(head_image_base)
            dest.writeString(settings)
            dest.writeString(is_show_settings)
            dest.writeString(auth_status)
            dest.writeString(friends_num)
            dest.writeString(is_ai_card_open)
            // This field is a non-null String, so a value is always written here; the reader
            // depends on that for its !!.
            dest.writeString(is_can_update_image)
            dest.writeString(status_cn)
            // The list is written as a presence flag, then its size, then a per-item flag followed
            // by the item's own writeToParcel. For example, [tag, null] writes 1, 2, 1, the tag's
            // fields, then 0.
            dest.writeInt(role_tags.let { if (it == null) 0 else 1 })
            role_tags?.let { roleTags ->
                dest.writeInt(roleTags.size)
                roleTags.forEach { roleTag ->
                    dest.writeInt(roleTag.let { if (it == null) 0 else 1 })
                    roleTag?.writeToParcel(dest, flags)
                }
            }
            // Same null-list handling as tags, read back with createStringArrayList.
            dest.writeStringList(role_tags_collection)
            dest.writeInt(unRead.let { if (it == null) 0 else 1 })
            unRead?.let { dest.writeInt(it) }
            dest.writeInt(is_follow.let { if (it == null) 0 else 1 })
            is_follow?.let { dest.writeInt(it) }
            // 写入记忆相关字段
            dest.writeString(memory_total_slot)
            dest.writeString(memory_used_slot)
            dest.writeString(memory_perm_status)
            dest.writeString(memory_perm_bought)
            // 写入草稿箱相关字段
            dest.writeString(draftsImageUrl)
            dest.writeString(draftsImageFile)
            // These draft fields are written last, so the reader must also read them last.
            dest.writeString(draftsTimbreName)
        }



        // Returns 0 because no file descriptors or other special objects are written.
        override fun describeContents(): Int {
            return 0
        }

        // The companion is named CREATOR, so Kotlin emits a static CREATOR field on Data, which is
        // where Android looks when it unparcels the class.
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                val bgImage = parcel.readString()
                // Mirrors the flag written for chat_use_num: a 0 gives null and reads no value,
                // and anything else reads the next int as the value.
                val chatUseNum = parcel.readInt().let { if (it == 0) null else parcel.readInt() }
                val code = parcel.readString()
                val commentNum = parcel.readString()
                val createTime = parcel.readString()
                val createUser = parcel.readString()
                val failReason = parcel.readString()
                val followNum = parcel.readString()
                val followedNum = parcel.readString()
                val messageNum = parcel.readString()
                val headImage = parcel.readString()
                val id = parcel.readString()
                val imUserId = parcel.readString()
                val introduction = parcel.readString()
                val nickname = parcel.readString()
                val openRemark = parcel.readString()
                val sex = parcel.readString()
                val status = parcel.readString()
                // Gives null when the writer recorded a null list, and otherwise a new ArrayList
                // of the strings.
                val tags = parcel.createStringArrayList()
                val timbreId = parcel.readString()
                val updateTime = parcel.readString()
                val voiceUseNum = parcel.readInt().let { if (it == 0) null else parcel.readInt() }
                // The second int becomes true when it is non-zero, so the sequence 1,0 reads back
                // as false and 0 alone reads back as null.
                val chatNumCheck = parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 }
                val voiceNumCheck = parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 }
                val paintingStyle = parcel.readString()
                val imageDesc = parcel.readString()
                val bgImageId = parcel.readString()
                val headImageId = parcel.readString()
                val bgImageBase = parcel.readString()
                val headImageBase = parcel.readString()
                val settings = parcel.readString()
                val isShowSettings = parcel.readString()
                val authStatus = parcel.readString()
                val friendsNum = parcel.readString()
                val isAiCardOpen = parcel.readString()
                // !! throws a NullPointerException if this slot holds null, which happens only
                // when the read order has drifted from the write order.
                val isCanUpdateImage = parcel.readString()!!
                val statusCn = parcel.readString()
                // Rebuilds the role tags: a 0 flag gives a null list, and otherwise it reads the
                // size and then, for each item, a flag that is either 0 (giving null) or followed
                // by the tag's own parcel data.
                val roleTags = parcel.readInt().let {
                    if (it == 0) null else {
                        val list = mutableListOf<UserGetRoleTagsApi.Data?>()
                        repeat(parcel.readInt()) {
                            list.add(parcel.readInt().let { if (it == 0) null else UserGetRoleTagsApi.Data.CREATOR.createFromParcel(parcel) })
                        }
                        list
                    }
                }
                val roleTagsCollection = parcel.createStringArrayList()
                val unRead = parcel.readInt().let { if (it == 0) null else parcel.readInt() }
                // is_follow is the last nullable Int; the memory and draft strings follow it in
                // the same order as in writeToParcel.
                val isFollow = parcel.readInt().let { if (it == 0) null else parcel.readInt() }
                // 读取记忆相关字段
                val memoryTotalSlot = parcel.readString()
                val memoryUsedSlot = parcel.readString()
                val memoryPermStatus = parcel.readString()
                val memoryPermBought = parcel.readString()
                // 读取草稿箱相关字段
                val draftsImageUrl = parcel.readString()
                val draftsImageFile = parcel.readString()
                val draftsTimbreName = parcel.readString()
                // Arguments are positional and must follow Data's parameter order; swapping two
                // String arguments still compiles but puts values in the wrong fields.
                return Data(
                    bgImage,
                    chatUseNum,
                    code,
                    commentNum,
                    createTime,
                    createUser,
                    failReason,
                    followNum,
                    followedNum,
                    messageNum,
                    headImage,
                    id,
                    imUserId,
                    introduction,
                    nickname,
                    openRemark,
                    sex,
                    status,
                    tags,
                    timbreId,
                    updateTime,
                    voiceUseNum,
                    chatNumCheck,
                    voiceNumCheck,
                    paintingStyle,
                    imageDesc,
                    bgImageId,
                    headImageId,
                    bgImageBase,
                    headImageBase,
                    settings,
                    isShowSettings,
                    authStatus,
                    friendsNum,
                    isAiCardOpen,
                    isCanUpdateImage,
                    statusCn,
                    roleTags,
                    roleTagsCollection,
                    unRead,
                    isFollow,
                    // 记忆相关字段
                    memoryTotalSlot,
                    memoryUsedSlot,
                    memoryPermStatus,
                    memoryPermBought,
                    // 草稿箱相关字段
                    draftsImageUrl,
                    draftsImageFile,
                    draftsTimbreName
                )
            }



            /**
             * Gives an array of nulls of the requested length, which the Parcel then fills with
             * entries.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

    }
}
