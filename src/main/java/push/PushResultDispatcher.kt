package push

import android.content.Context
import cn.jpush.android.api.JPushMessage
import log.LogManager

/**
 * Receives the results of the push service's alias, tag and mobile-number operations and logs
 * them; the app starts none of these operations itself.
 */
object PushResultDispatcher {

    @JvmStatic
    fun getInstance(): PushResultDispatcher = this

    fun onAliasResult(context: Context, message: JPushMessage) = log("alias", message)

    fun onTagResult(context: Context, message: JPushMessage) = log("tag", message)

    fun onCheckTagResult(context: Context, message: JPushMessage) = log("check tag", message)

    fun onMobileNumberResult(context: Context, message: JPushMessage) = log("mobile number", message)

    private fun log(operation: String, message: JPushMessage) {
        LogManager.print("Push", "$operation result: $message")
    }
}
