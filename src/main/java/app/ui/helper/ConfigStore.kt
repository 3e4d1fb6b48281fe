package app.ui.helper

/**
 * Process-wide cache of the server configuration (`code -> value` pairs from the config API)
 * and of the share and account values the screens hand each other. Nothing here is persisted.
 */
object ConfigStore {

    /** Config values by their server code; [AppConfig] reads its texts and urls from here. */
    @get:JvmName("configMapField")
    val configMap: MutableMap<String, String> = LinkedHashMap()

    fun configMap(): MutableMap<String, String> = configMap

    fun getConfigMap(): MutableMap<String, String> = configMap

    fun getConfigs(): MutableMap<String, String> = configMap

    /** Candy balance last reported by the server. */
    var candyCount: Int = 0

    @set:JvmName("putShareUrl")
    var shareUrl: String? = null
    var shareContent: String? = null
    var shareImage: String? = null
    @set:JvmName("putShareId")
    var shareId: String? = null
    @set:JvmName("putInviteCode")
    var inviteCode: String? = null
    @set:JvmName("putUserId")
    var userId: Int = 0

    fun setShareUrl(url: String?) {
        shareUrl = url
    }

    fun saveShareUrl(url: String?) {
        shareUrl = url
    }

    fun saveShareInfo(info: String?) {
        shareContent = info
    }

    fun setShareId(id: String?) {
        shareId = id
    }

    fun setInviteCode(code: String?) {
        inviteCode = code
    }

    fun setUserId(id: Int) {
        userId = id
    }

    /** The love number is the candy balance. */
    fun setLoveNumber(number: Int) {
        candyCount = number
    }
}
