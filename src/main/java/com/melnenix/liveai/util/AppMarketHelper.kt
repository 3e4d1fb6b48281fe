/*
 * Opens an app's detail page in a store app installed on the device. getInstalledMarketPackage
 * asks the package manager which activities handle a market-scheme view intent and returns the
 * first known store package, or an empty string. openAppInMarket switches on that result to pick a
 * URL template, fills in the given id and targets that store with setPackage. Any other result,
 * including the heytap package and the empty string, falls to a branch that opens the Play Store
 * URL with no target package after showing a toast.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object AppMarketHelper {
    /**
     * Each template has one %s, which String.format replaces with the id passed to
     * openAppInMarket.
     */
    const val playStoreUrlFormat =
        "https://play.google.com/store/apps/details?id=%s&reviewId=0"
    const val huaweiUrlFormat = "https://appgallery.huawei.com/#/app/detail?appId=%s&review=1"
    const val xiaomiUrlFormat = "http://app.mi.com/details?id=%s&ref=comment"
    const val oppoUrlFormat = "https://store.oppomobile.com/oppostore/app/detail?productId=%s&t=comment"
    const val googlePlayPackage: String = "com.android.vending"
    const val huaweiPackage = "com.huawei.appmarket"
    const val xiaomiPackage = "com.xiaomi.market"
    const val oppoPackage = "com.oppo.market"
    const val heytapPackage = "com.heytap.market"

    /**
     * 查找当前设备上已安装的官方应用商店包名
     */
    fun getInstalledMarketPackage(context: Context): String {
        // The id here is a placeholder: only which activities can resolve a market-scheme view
        // matters.
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"))
        val resolveList = context.packageManager.queryIntentActivities(
            marketIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        // Results are checked in the order the package manager returns them, so with several known
        // stores installed the first one listed wins. Unknown packages are skipped.
        for (info in resolveList) {
            val pkg = info.activityInfo.packageName
            when (pkg) {
                googlePlayPackage, xiaomiPackage, oppoPackage, heytapPackage, huaweiPackage -> return pkg
            }
        }
        return ""
    }

    /**
     * 精准打开指定应用的详情页
     *
     * @param context 上下文
     * @param appIdOrPackageName 应用 ID 或包名，填入对应商店的详情页链接
     */
    fun openAppInMarket(context: Context, appIdOrPackageName: String) {
        context.packageManager
        val targetPackage = getInstalledMarketPackage(context)

        when (targetPackage) {
            huaweiPackage -> {
                // 通过 setPackage 指定华为商店作为接收方 Activity
                val marketUri = Uri.parse(huaweiUrlFormat.format(appIdOrPackageName))
                val intent = Intent(Intent.ACTION_VIEW, marketUri)
                // setPackage limits resolution to that store, so startActivity throws if it cannot
                // handle the web URL instead of using another app.
                intent.setPackage(targetPackage)
                context.startActivity(intent)
            }

            oppoPackage -> {
                val marketUri = Uri.parse(oppoUrlFormat.format(appIdOrPackageName))
                val intent = Intent(Intent.ACTION_VIEW, marketUri)

                intent.setPackage(targetPackage)

                context.startActivity(intent)
            }

            xiaomiPackage -> {
                val marketUri = Uri.parse(xiaomiUrlFormat.format(appIdOrPackageName))
                val intent = Intent(Intent.ACTION_VIEW, marketUri)

                intent.setPackage(targetPackage)

                context.startActivity(intent)
            }

            googlePlayPackage -> {
                val marketUri = Uri.parse(playStoreUrlFormat.format(appIdOrPackageName))
                val intent = Intent(Intent.ACTION_VIEW, marketUri)

                intent.setPackage(targetPackage)

                context.startActivity(intent)
            }

            else -> {
                val marketUri = Uri.parse(playStoreUrlFormat.format(appIdOrPackageName))
                val intent = Intent(Intent.ACTION_VIEW, marketUri)

                // With no package set, the system picks any app that handles the URL. NEW_TASK
                // lets the start work from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ToastUtils.toast("未找到支持的应用市场，将使用默认浏览器跳转。")
                context.startActivity(intent)
            }
        }
    }

}
