package com.melnenix.liveai.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.ui.helper.AppConfig
import java.util.Locale

object AppMarketUtils {

    /**
     * 打开应用商店评论页面
     */
    fun openAppStoreComment(context: Context) {
        // 打开评论页面
        val brand = Build.BRAND.uppercase(Locale.getDefault())
        // The brand is upper-cased with the default locale. An empty brand opens nothing here,
        // whereas openAppMarketPage would still fall back to the generic scheme.
        if (TextUtils.isEmpty(brand)) {
            return
        }
        // These cases match upper-case values, while openAppMarketPage matches lower-case ones.
        // The first case, the third case and the default case all end in openAppMarketPage, so
        // only two brands take a dedicated route.
        when (brand) {
            "HUAWEI" -> {
                openAppMarketPage(context, AppConfig.getPackageName())
            }

            "VIVO" -> {
                // The Boolean results of these helpers are ignored, so if a launch fails no
                // fallback store is tried.
                openVivoMarket(context)

            }

            "OPPO" -> {
                openAppMarketPage(
                    context,
                    AppConfig.getPackageName()
                )
            }

            "XIAOMI" -> {
                // 跳转小米应用商店评论页
                openXiaomiComments(context, AppConfig.getPackageName())
            }

            else -> {
                openAppMarketPage(context, AppConfig.getPackageName())
            }
        }
    }

    /**
     * 跳转到其他应用商店
     */
    fun openAppMarketPage(
        context: Context, pkgName: String
    ) {
        // 获取应用商店包名，跳转到指定应用市场的应用详情页
        var marketPackageName: String? = ""
        // Both values stay empty unless a case below matches. An empty package skips setPackage,
        // which lets the system pick any handler for the URI.
        var marketUrlScheme: String? = ""
        try {
            // Locale.ROOT keeps the lower-casing independent of the device language.
            val brand = Build.BRAND.lowercase(
                Locale.ROOT
            )
            when (brand) {
                "xiaomi", "redmi" -> {
                    // 小米手机使用 mimarket 协议
                    marketPackageName = "com.xiaomi.market"
                    marketUrlScheme = "mimarket://details?id="
                }

                "huawei", "honor" -> {
                    marketPackageName = "com.huawei.appmarket"
                    marketUrlScheme = "appmarket://details?id="
                }

                "vivo" -> {
                    marketPackageName = "com.bbk.appstore"
                    marketUrlScheme = "vivoMarket://details?id="
                }

                "oppo", "oneplus", "realme" -> {
                    // In this brand group the target store package depends on the OS level: the
                    // first name on API 29 (Q) and up, the second on older devices. This group is
                    // also the only one whose query key is "packagename=" rather than "id=".
                    marketPackageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android 10 及以上使用 heytap 应用市场包名
                        "com.heytap.market"
                    } else {
                        "com.oppo.market"
                    }
                    marketUrlScheme = "oppomarket://details?packagename="
                }
            }
            if (TextUtils.isEmpty(marketUrlScheme)) {
                marketUrlScheme = "market://details?id="
            }
            val launchAppDetail = Intent(
                Intent.ACTION_VIEW, Uri.parse("$marketUrlScheme$pkgName")
            )
            // NEW_TASK allows starting from a Context that is not an Activity, such as the
            // application context.
            launchAppDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (!TextUtils.isEmpty(marketPackageName)) {
                launchAppDetail.setPackage(marketPackageName)
            }
            // 启动失败时静默忽略
            try {
                // Failures to start, such as ActivityNotFoundException when the targeted store is
                // not installed, are swallowed here. Only exceptions raised earlier in the method
                // reach the outer catch and its log.
                context.startActivity(launchAppDetail)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("LuckyDogUtils", "手机无应用商店")
        }
    }

    /**
     * 华为应用市场详情页
     */
    fun openHuaweiAppDetail(context: Context, pkgname: String?): Boolean {
        try {
            // Uses a store-specific action and passes the package as an extra instead of in a URI.
            // It returns false if nothing handles the intent.
            val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
            intent.setPackage("com.huawei.appmarket")
            intent.putExtra("APP_PACKAGENAME", pkgname)
            context.startActivity(intent)
            return true
        } catch (e: java.lang.Exception) {
        }
        return false
    }


    /**
     * 跳转小米应用评论页
     */
    fun openXiaomiComments(
        context: Context, pkgname: String
    ): Boolean {
        try {
            // Opens the comments path instead of details. CATEGORY_BROWSABLE and setPackage narrow
            // which activity can resolve the intent.
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse("mimarket://comments?id=$pkgname")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.setPackage("com.xiaomi.market")
            context.startActivity(intent)
            return true
        } catch (e: java.lang.Exception) {
        }
        return false
    }

    /**
     * 打开vivo应用商店
     */
    fun openVivoMarket(context: Context): Boolean {
        try {
            // Takes the package name from the Context, not from AppConfig. It uses the generic
            // market scheme with an extra th_name query parameter and is restricted to one store
            // package.
            val uri = Uri.parse("market://details?id=" + context.packageName + "&th_name=need_comment")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.bbk.appstore")
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
