/*
 * Turns one feed item into a chat page; as a no-argument function, it lets the adapter call it
 * whenever it needs the fragment.
 */
package com.melnenix.liveai.ui.fragment

import androidx.fragment.app.Fragment
import com.melnenix.liveai.chat.ChatFragment
import com.melnenix.liveai.http.api.AiInfoApi
import extensions.StringUtils

class ChatFragmentFactory(
    private val bean: AiInfoApi.Bean,
) : () -> Fragment {

    override fun invoke(): Fragment {
        // A null id becomes "", and items of type "2" pass their background image where the others
        // pass the head image.
        return ChatFragment.newInstance(
            bean.getIdValue() ?: "",
            bean.getNicknameValue(),
            bean.getMessageNumValue(),
            StringUtils.firstNotEmpty(bean.getBgImageOriginalValue(), bean.getBgImageValue()),
            (if (bean.getTypeValue() == "2") {
                bean.getBgImageValue()
            } else {
                bean.getHeadImage()
            }),
            bean.getIsFollow()?.toString(),
            bean.getMemoryPermBoughtValue(),
            bean.getMemoryPermStatusValue()
        )
    }
}
