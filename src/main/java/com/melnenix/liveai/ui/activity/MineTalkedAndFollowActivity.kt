/*
 * Opens a list of characters in one of two modes chosen by the caller's from value, and hosts
 * MineTalkedAndFollowListFragment for that mode; start packs the value into the intent, and
 * initView reads it back to set the title and build the fragment.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.hjq.bar.TitleBar
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.ui.fragment.MineTalkedAndFollowListFragment

/**
 * The characters the user talked with (from 0) or follows (from 1), in one
 * [MineTalkedAndFollowListFragment].
 */
class MineTalkedAndFollowActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_FROM = "from"

        fun start(context: Context?, from: Int) {
            // A null context makes start a silent no-op.
            if (context == null) return
            val intent = Intent(context, MineTalkedAndFollowActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_FROM, from)
            // Starting from a non-Activity context, such as the application, requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.mine_talked_and_follow_activity

    override fun initView() {
        val from = intent.getIntExtra(INTENT_KEY_IN_FROM, 0)
        // Only 1 shows the follow title; 0, which is also the default when no extra is set, and
        // any other value show the talked title.
        findViewById<TitleBar>(R.id.tb_title)?.setTitle(if (from == 1) "关注" else "聊过")
        // After recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MineTalkedAndFollowListFragment.newInstance(from.toString()))
                .commit()
        }
    }

    override fun initData() {
    }
}
