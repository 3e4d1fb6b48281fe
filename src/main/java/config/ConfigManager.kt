package config

/**
 * Holds the in-memory [Config] the screens share while the app runs.
 */
class ConfigManager private constructor() {

    /** Shared state between screens. */
    class Config {
        /** Id of the character whose chat background was changed last; setting it tells the open chats. */
        var chatBg: String? = null
            set(value) {
                field = value
                common.CommonViewModel.notifyChatAiBgImageChanged(value)
            }
    }

    private val config = Config()

    fun getConfig(): Config = config

    companion object {
        private val instance = ConfigManager()

        fun getInstance(): ConfigManager = instance
    }
}
