/*
 * Lists system timbres in a RecyclerView, lets the user pick them and plays a preview of each. Row
 * taps go through onItemClick to toggleSelection, which updates two records together:
 * selectedTimbres here, keyed by adapter position, and the activity's selectIdSet, keyed by timbre
 * id. Play-button taps go through onChildClick to playTimbre, which downloads the audio file first
 * when it is missing and then plays it through the shared AudioPlayerManager. Both paths mark rows
 * in a map and call notifyItemChanged, and bind reads those maps to draw the check mark and the
 * playing wave.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.TimbresApi
import com.melnenix.liveai.http.api.TimbresApi.SystemTimbre
import com.melnenix.liveai.ui.activity.AddSoundActivity
import com.melnenix.liveai.util.DownloadUtils
import com.melnenix.liveai.util.StringSigner
import audio.AudioPlayerManager
import app.media.ImageFileHelper
import base.BaseRecyclerAdapter.ChildClickListener
import base.BaseRecyclerAdapter.ItemClickListener

/**
 * Both maps below are keyed by adapter position, so they describe rows rather than timbre ids.
 */
class AddSoundAdapter(context: Context,private val lifecycleOwner: LifecycleOwner,private val addSoundActivity: AddSoundActivity) : BaseListAdapter<TimbresApi.SystemTimbre>(context),ItemClickListener,ChildClickListener{
    //选择模式
    private var selectMode = 1
    //最大选择个数
    private var maxSelectCount = Int.MAX_VALUE
    //选中的音色
    private val selectedTimbres = HashMap<Int,SystemTimbre>()
    //正在播放的音色
    private val playingTimbres = HashMap<Int,SystemTimbre>()

    /**
     * Registers this adapter as its own listener for play-button clicks and whole-row clicks.
     */
    init {
        addChildClickViewIds(R.id.v_btn_play,this)
        setOnItemClickListener(this)
    }

    /**
     * Marks the given positions as selected in this adapter's map only, without the max-count
     * check or the activity's id map, then redraws every row.
     */
    fun selectPositions(vararg positions: Int) {
        for (position in positions) {
            selectedTimbres[position] = getItem(position) as SystemTimbre
        }
        notifyDataSetChanged()
    }

    fun setMaxSelectCount(maxSelectCount: Int){
        this.maxSelectCount = maxSelectCount
    }

    /**
     * Returns the live map, not a copy, so later toggles show up in what the caller holds.
     */
    fun getSelectedTimbreMap():HashMap<Int,SystemTimbre>{
        return selectedTimbres
    }

    fun setSelectMode(selectMode:Int){
        this.selectMode = selectMode
    }

    fun toggleSelection(position: Int) {
        if (selectedTimbres.containsKey(position)) {
            // In single-select mode, tapping the chosen row keeps it chosen.
            if (isSingleSelect()) return
            selectedTimbres.remove(position)
            addSoundActivity.selectIdSet.remove(getItem(position)?.id)
        } else {
            // With a limit of one, the old choice is dropped first and every row is redrawn so its
            // check mark clears; the size check below then passes because the map is empty.
            if (maxSelectCount == 1) {
                selectedTimbres.clear()
                addSoundActivity.selectIdSet.clear()
                notifyDataSetChanged()
            }
            // Example: with a limit of 3 and three rows already chosen, a fourth tap shows the
            // hint formatted with 3 and changes nothing.
            if (selectedTimbres.size >= maxSelectCount) {
                val maxHintString = getString(R.string.select_max_hint)!!
                val maxHint = String.format(maxHintString,maxSelectCount)
                Toaster.show(maxHint)
                return
            }
            selectedTimbres[position] = getItem(position) as SystemTimbre
            // The activity's map is keyed by timbre id rather than by position.
            addSoundActivity.selectIdSet[(getItem(position) as SystemTimbre).id] = getItem(position) as SystemTimbre
        }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddSoundViewHolder {
        return AddSoundViewHolder()
    }

    inner class AddSoundViewHolder :  BaseViewHolder(R.layout.add_sound_list_item){
        private val checkedIcon by lazy { findViewById<ImageView>(R.id.iv_checked) }
        private val nameText by lazy { findViewById<TextView>(R.id.tv_name) }
        private val playIcon by lazy { findViewById<ImageView>(R.id.iv_play) }
        private val waveView by lazy { findViewById<LottieAnimationView>(R.id.lav_sound_lottie) }
        private val tagsList by lazy { findViewById<RecyclerView>(R.id.rvTags) }

        override fun bind(position: Int) {
            val systemTimbre = getItem(position)
            if (systemTimbre != null) {
                nameText?.run {
                    text = systemTimbre.name
                }
                // Visibility is set in both branches because holders are reused for other rows.
                if (selectedTimbres.containsKey(position)) {
                    checkedIcon?.run { visibility = View.VISIBLE }
                } else {
                    checkedIcon?.run { visibility = View.GONE }
                }
                // A new TagAdapter and flexbox layout manager are built on each bind; with no tags
                // the adapter is cleared so a reused row shows none of the previous row's tags.
                if (systemTimbre.tags.isNotEmpty()) {
                    val mAdapter = TagAdapter(context, "", "1").also {
                        tagsList?.apply {
                            var manager = FlexboxLayoutManager(context)
                            manager.setFlexWrap(1)
                            manager.setFlexDirection(0)
                            manager.setJustifyContent(0)
                            layoutManager = manager
                            adapter = it
                            isNestedScrollingEnabled=false
                        }
                    }
                    mAdapter.setData(systemTimbre.tags.toList())
                } else {
                    tagsList?.adapter = null
                }


                // A playing row swaps the play icon for the wave animation; the isAnimating check
                // keeps a rebind from restarting it.
                if (playingTimbres.containsKey(position)) {
                    playIcon?.run { visibility = View.INVISIBLE }
                    waveView?.run {
                        visibility = View.VISIBLE
                        setAnimation(R.raw.sound_wave)
                        if (!isAnimating) {
                            playAnimation()
                        }
                    }
                } else {
                    waveView?.run {
                        visibility = View.GONE
                        if (isAnimating) {
                            cancelAnimation()
                        }
                    }
                    playIcon?.run { visibility = View.VISIBLE }
                }
            }
        }
    }

    override fun onChildClick(
        recyclerView: RecyclerView?,
        childView: View?,
        position: Int
    ) {
        when(childView?.id){
            R.id.v_btn_play->{
                playTimbre(recyclerView,childView,position)
            }
        }
    }

    private fun playTimbre(recyclerView: RecyclerView?, view: View?, position: Int) {
        // The local file name is derived from the timbre's id, name and sex, so the same timbre
        // always maps to the same path in the download folder.
        val timbreFilePath =
            ImageFileHelper.getDownloadDir(context) + StringSigner.sign("${getItem(position)?.id}${getItem(position)?.name}${getItem(position)?.sex}")
        // Any running preview is stopped first; if the player's current path is this same file,
        // the tap only stops it.
        if (AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stop()
            if (TextUtils.equals(AudioPlayerManager.getInstance().getCurrentPath(), timbreFilePath)) {
                return
            }
        }
        // After a successful download this method calls itself again, and that pass finds the file
        // and plays it; the return keeps the first pass from playing a missing file.
        if (!ImageFileHelper.isExistingFilePath(timbreFilePath)) {
            //该文件不存在需要下载
            DownloadUtils.download(lifecycleOwner,getItem(position)?.useUrl,timbreFilePath, object :DownloadUtils.DownloadCallback{
                override fun onSuccess(file: String?) {
                    playTimbre(recyclerView,view,position)
                }
            })
            return
        }
        // The row is marked before playback starts and unmarked by the completion callback, each
        // time with a redraw so bind switches between the icon and the wave.
        playingTimbres[position] = getItem(position) as SystemTimbre
        notifyItemChanged(position)
        AudioPlayerManager.getInstance().play(timbreFilePath) {
            playingTimbres.remove(position)
            notifyItemChanged(position)
        }
    }

    fun isSingleSelect():Boolean{
        return maxSelectCount==1&&selectMode==1
    }

    override fun onItemClick(recyclerView: RecyclerView?, view: View?, position: Int) {
        toggleSelection(position)
    }

    fun getSelectMode() = selectMode

    /**
     * Restores single-select mode and leaves current selections in place.
     */
    fun resetSelectState(){
        setMaxSelectCount(1)
        setSelectMode(1)
    }
}
