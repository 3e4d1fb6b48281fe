/*
 * Starts the third-party SDKs in a fixed order: AppSetup first, then crash reporting, analytics
 * and push. The AppConfig debug flag drives both crash-report and push debug modes.
 */
package com.melnenix.liveai.util

import android.app.Application

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.tencent.bugly.crashreport.CrashReport

import app.ui.helper.AppConfig
import app.ui.helper.AppSetup
import analytics.AnalyticsHelper

object SdkInitializer {

    /**
     * 初始化各种SDK
     */
    fun initSdks(application: Application) {
        AppSetup.init(application)

        //初始化bugly
        CrashReport.initCrashReport(application, AppConfig.getBuglyAppId(), AppConfig.isDebug())

        AnalyticsHelper.init(application,AppConfig.getAnalyticsConfig())

        //初始化 start
        //初始化极光
        // 极光调试模式
        JPushInterface.setDebugMode(AppConfig.isDebug())
        // Collection authorisation is granted before JPushInterface.init runs.
        JCollectionAuth.setAuth(application, true)
        //极光初始化
        JPushInterface.init(application)
        //初始化 end

    }
}
