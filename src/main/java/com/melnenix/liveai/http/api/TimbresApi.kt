/*
 * Fetches the list of timbres. The reply Bean separates custom and system timbres, and each
 * SystemTimbre is Parcelable so it can be passed in a Bundle or Intent.
 */
package com.melnenix.liveai.http.api

import android.os.Parcelable
import com.hjq.http.config.IRequestApi
import kotlinx.parcelize.Parcelize

class TimbresApi : IRequestApi {

    override fun getApi(): String {
        return "ai/getTimbres"
    }

    private var timbre_id: String? = null

    fun setTimbreId(timbre_id: String?): TimbresApi {
        this.timbre_id = timbre_id
        return this
    }

    /**
     * Uses the same backing field as setTimbreId, so either path changes the one value that is
     * sent.
     */
    var timbreId: String?
        get() = timbre_id
        set(value) { timbre_id = value }

    data class Bean(
        val custom_timbres: List<Any>,
        val system_timbres: List<SystemTimbre>
    ) {
        val systemTimbres: List<SystemTimbre> get() = system_timbres
    }

    @Parcelize
    data class SystemTimbre(
        val id: Int,
        val name: String,
        val sex: String,
        val url: String,
        val tags: MutableList<String> = mutableListOf(),
        val use_url: String
    ) : Parcelable {
        val useUrl: String get() = use_url
    }

}
