package com.melnenix.liveai.comment.logic.impl

/** The comment logic of the view model is [AddCommentHelper], also known under this name. */
typealias CommentLogic = AddCommentHelper

/** The reply reducer's entity mapper is [CommentEntityMapper]. */
typealias ReplyState = CommentEntityMapper
