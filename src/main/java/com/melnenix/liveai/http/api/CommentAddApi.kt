package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Adds a comment. The comment list sends id, liveId, parentId and replyId and gets the new
 * CommentFirstApi.Data or Child back; the interaction page answers a received comment with
 * targetId, targetContentId, targetDigitalHumanId and type.
 */
class CommentAddApi : IRequestApi {

    var id: String? = null

    var liveId: String? = null

    var parentId: String? = null

    var replyId: String? = null

    var content: String? = null

    var targetId: String? = null

    var targetContentId: String? = null

    var targetDigitalHumanId: String? = null

    var type: String? = null

    override fun getApi(): String {
        return "comment/add"
    }
}
