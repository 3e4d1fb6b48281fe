/*
 * Binds each invited user's avatar, nickname and join time into one invite_list_item row.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.UserInviteListApi
import image.ImageLoader

/**
 * The users this user invited: avatar, name and the time they joined.
 */
class InviteListAdapter(context: Context) : BaseListAdapter<UserInviteListApi.Data?>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
        return InviteViewHolder()
    }

    /**
     * The view lookups are lazy per holder, so each row's views are found once and reused when the
     * holder is recycled.
     */
    inner class InviteViewHolder : BaseViewHolder(R.layout.invite_list_item) {
        private val avatarView by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        private val nameView by lazy { findViewById<TextView>(R.id.tvName) }
        private val timeView by lazy { findViewById<TextView>(R.id.tvTime) }

        override fun onBindView(position: Int) {
            // Items may be null; a null item shows a blank name and time and passes a null address
            // to the avatar loader.
            val item = getItem(position)
            ImageLoader.loadAvatar(getContext(), avatarView, item?.avatar)
            nameView?.text = item?.nickname
            timeView?.text = item?.time
        }
    }
}
