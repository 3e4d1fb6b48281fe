package app.ui.helper

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnenix.liveai.app.AppApplication
import com.melnenix.liveai.bean.ConfigBean
import java.net.URI

/**
 * Build and environment settings, plus the texts and urls the server configures (read by code
 * from [ConfigStore.configMap]; an absent code reads as an empty text).
 */
class AppConfig {

    companion object {

        /** Codes of the server configuration entries this class reads. */
        const val CODE_USER_AGREEMENT = "user_agreement_url"
        const val CODE_PRIVACY_AGREEMENT = "privacy_agreement_url"
        const val CODE_PRIVACY_POLICY = "privacy_policy_url"
        const val CODE_RECHARGE_AGREEMENT = "recharge_agreement_url"
        const val CODE_POSTER = "poster_url"
        const val CODE_SHARE_URL = "share_url"
        const val CODE_START_PAGE = "start_page"
        const val CODE_INVITE_REWARD = "invite_reward"
        const val CODE_INVITE_TEXTS = "invite_texts"
        const val CODE_USER_QUESTIONS = "user_questions"
        const val CODE_TEEN_MODE_ITEMS = "teen_mode_items"
        const val CODE_MEMORY_BOOK_TIPS = "memory_book_tips"
        const val CODE_TEMP_CREDIT_RULE = "temp_credit_rule"
        const val CODE_PERMANENT_MEMORY_TIP = "permanent_memory_tip"
        const val CODE_ABOUT_CONTENT = "about_content"
        const val CODE_EMAIL_LOGIN_ONLY = "is_email_login_only"
        const val CODE_HIDE_ACCOUNT_MANAGEMENT = "is_hide_account_management"

        private fun config(code: String): String = ConfigStore.configMap[code] ?: ""

        /** A list config value: entries separated by "," or line breaks, blank ones left out. */
        private fun lines(code: String): List<String> =
            config(code).split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }

        private fun packageInfo(): PackageInfo? = try {
            AppApplication.sApplication.packageManager.getPackageInfo(getApplicationId(), 0)
        } catch (e: Exception) {
            null
        }

        fun isDebug(): Boolean =
            (AppApplication.sApplication.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        fun isDebugMode(): Boolean = isDebug()

        fun isDebugEnabled(): Boolean = isDebug()

        fun getApplicationId(): String = AppApplication.sApplication.packageName

        fun getPackageName(): String = getApplicationId()

        /** Prefix of the app's own broadcast actions. */
        val packagePrefix: String get() = getApplicationId()

        fun getVersionName(): String = packageInfo()?.versionName ?: "1.0.0"

        fun versionName(): String = getVersionName()

        @Suppress("DEPRECATION")
        fun getVersionCode(): Int = packageInfo()?.versionCode ?: 1

        fun versionCode(): Int = getVersionCode()

        fun getChannel(): String = "official"

        /** Name of the server environment: the host of the `app.server` setting that ServerConfig reads. */
        fun getEnvName(): String =
            URI(System.getProperty("app.server", "http://127.0.0.1:8080/")).host ?: ""

        fun isOverseas(): Boolean = false

        fun isSwitchOn(): Boolean = false

        /** The server sends plain JSON, so responses are not decrypted. */
        fun isEncrypted(): Boolean = false

        fun isEmailLoginOnly(): Boolean = config(CODE_EMAIL_LOGIN_ONLY) == "1"

        fun isHideAccountManagement(): Boolean = config(CODE_HIDE_ACCOUNT_MANAGEMENT) == "1"

        fun getBuglyAppId(): String = ""

        fun getAnalyticsConfig(): Boolean = isDebug()

        fun getSignSalt(): String = getApplicationId()

        fun getUserAgreementUrl(): String = config(CODE_USER_AGREEMENT)

        @get:JvmName("userAgreementUrlValue")
        val userAgreementUrl: String get() = getUserAgreementUrl()

        fun getPrivacyAgreementUrl(): String = config(CODE_PRIVACY_AGREEMENT)

        fun getPrivacyPolicyUrl(): String = config(CODE_PRIVACY_POLICY)

        @get:JvmName("privacyPolicyUrlValue")
        val privacyPolicyUrl: String get() = getPrivacyPolicyUrl()

        fun getRechargeAgreementUrl(): String = config(CODE_RECHARGE_AGREEMENT)

        fun getPosterUrl(): String = config(CODE_POSTER)

        /** The share url last fetched from the server, else the configured one. */
        fun getShareUrl(): String = ConfigStore.shareUrl ?: config(CODE_SHARE_URL)

        @get:JvmName("shareUrlValue")
        val shareUrl: String get() = getShareUrl()

        fun getStartPage(): String = config(CODE_START_PAGE)

        fun getDefaultStartPage(): String = getStartPage()

        @get:JvmName("defaultStartPageValue")
        val defaultStartPage: String get() = getStartPage()

        fun getInviteReward(): String = config(CODE_INVITE_REWARD)

        fun inviteTexts(): List<String> = lines(CODE_INVITE_TEXTS)

        /**
         * The FAQ entries: a JSON array of `{name, content}`, or a plain list of questions with no
         * answers.
         */
        fun getUserQuestions(): Collection<ConfigBean.ConfigUserQuestionsItem> {
            val value = config(CODE_USER_QUESTIONS).trim()
            if (!value.startsWith("[")) return lines(CODE_USER_QUESTIONS).map { ConfigBean.ConfigUserQuestionsItem(it) }
            return try {
                Gson().fromJson<List<ConfigBean.ConfigUserQuestionsItem>>(
                    value, object : TypeToken<List<ConfigBean.ConfigUserQuestionsItem>>() {}.type
                ) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }

        fun getTeenModeItems(): List<String> = lines(CODE_TEEN_MODE_ITEMS)

        fun getMemoryBookTips(): String = config(CODE_MEMORY_BOOK_TIPS)

        val tempCreditRule: String get() = config(CODE_TEMP_CREDIT_RULE)

        val permanentMemoryTip: String get() = config(CODE_PERMANENT_MEMORY_TIP)

        fun aboutContent(): String = config(CODE_ABOUT_CONTENT)
    }
}
