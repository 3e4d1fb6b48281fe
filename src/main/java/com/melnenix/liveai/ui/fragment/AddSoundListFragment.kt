/*
 * Shows a list of system timbres passed in through the fragment arguments and keeps its checked
 * items in step with the selection held by the attached AddSoundActivity. newInstance stores a
 * type string and an optional parcelable list in the arguments. initView builds the adapter, and
 * initData then loads the list into it, so initData does nothing if the adapter has not been
 * created yet. Each time the fragment resumes, the adapter's selection is rebuilt from the keys of
 * the activity's selectIdSet.
 */
package com.melnenix.liveai.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.http.api.TimbresApi
import com.melnenix.liveai.ui.activity.AddSoundActivity
import com.melnenix.liveai.ui.adapter.AddSoundAdapter

class AddSoundListFragment : AppFragment<AddSoundActivity>() {

    companion object {

        private const val INTENT_KEY_IN_TYPE = "type"
        private const val INTENT_KEY_IN_BEANS = "beans"

        /**
         * The beans list is written to the arguments even when it is null; initData then finds
         * nothing to load and leaves the adapter empty.
         */
        fun newInstance(
            type: String,
            beans: java.util.ArrayList<TimbresApi.SystemTimbre>? = null,
        ): AddSoundListFragment {
            val fragment: AddSoundListFragment = AddSoundListFragment()
            val bundle: Bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_TYPE, type)
            bundle.putParcelableArrayList(INTENT_KEY_IN_BEANS, beans)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Looked up lazily on first access, so it must not be read before the fragment's layout
     * exists.
     */
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_list) }

    private var adapter: AddSoundAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.add_sound_list_fragment
    }

    override fun initData() {
        val beans = getParcelableArrayList<TimbresApi.SystemTimbre>(INTENT_KEY_IN_BEANS)
        // A null or empty list leaves the adapter's current data and selection untouched. A
        // non-empty list replaces the data and then clears any selection state.
        if (!beans.isNullOrEmpty()) {
            adapter?.setData(beans)
            adapter?.resetSelectState()
        }
    }

    override fun initView() {
        adapter = AddSoundAdapter(getAttachActivity()!!, this, getAttachActivity()!!)
        recyclerView?.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        // When the activity's set is null or empty, the adapter's existing selection is kept as it
        // is rather than cleared.
        val selectIdSet = getAttachActivity()?.selectIdSet
        if (!selectIdSet.isNullOrEmpty()) {
            // Clearing the map and redrawing first shows every row unchecked. The loop below then
            // re-checks only the ids the activity still holds.
            adapter?.getSelectedTimbreMap()?.clear()
            adapter?.notifyDataSetChanged()

            // Re-select every item whose id the activity still holds as selected
            adapter?.getData()?.forEachIndexed { index, systemTimbre ->
                if (systemTimbre == null) {
                    return@forEachIndexed
                }
                if (getAttachActivity()?.selectIdSet?.containsKey(systemTimbre?.id) == true) {
                    adapter?.selectPositions(index)
                }
            }
        }
    }

}
