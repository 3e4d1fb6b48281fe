/*
 * Describes the request for the user_recharge/categoryInfo endpoint and the data shapes for
 * membership status, credit balances and purchasable packages. Bean holds lists of MemberPackage
 * and RechargePackage.
 */
package com.melnenix.liveai.http.api

import android.os.Parcelable
import com.hjq.http.config.IRequestApi
import kotlinx.parcelize.Parcelize

class UserRechargeCategoryInfoApi : IRequestApi {
    /**
     * The path is relative, with no leading slash or host.
     */
    override fun getApi(): String {
        return "user_recharge/categoryInfo"
    }

    /**
     * Every field is nullable with a default, so the class can be built without arguments; amounts
     * are Strings defaulting to "0" and flags are Ints defaulting to 0.
     */
    data class Bean(
        var credit2: String? = "0",
        var is_member: Int? = 0, //是否为会员
        var is_member_expired: Int? = 0, //会员是否过期
        var member_end_time: String? = "", //会员到期时间
        var member_package: List<MemberPackage>? = listOf(),//会员套餐
        var recharge_package: List<RechargePackage>? = listOf(),//充值套餐
        var temp_credit2: String? = "0", //临时灵感值
        var perm_credit2: String? = "0", //永久灵感值
    )

    /**
     * Has the same fields as MemberPackage plus is_first_charge, but is not Parcelable.
     */
    data class RechargePackage(
        var actual_num: String? = "0",//实际数量
        var extra: String? = "", //额外优惠券数
        var id: String? = "0", //id
        var is_first_charge: Int? = 0,  //当前档位是否为首充
        var pay_price: String? = "", //支付金额
        var show_num: String? = "0", //展示总数量
        var show_pay_price: String? = "", //支付金额
        var show_title: String? = "", //标题 扩展字符串
        var title: String? = "", //标题
        var type: String? = "" //类型
    )

    @Parcelize
    data class MemberPackage(
        var actual_num: String? = "0",//实际数量
        var extra: String? = "", //额外优惠券数
        var id: String? = "0", //id
        var pay_price: String? = "", //支付金额
        var show_num: String? = "0", //展示总数量
        var show_pay_price: String? = "", //支付金额
        var show_title: String? = "", //标题 扩展字符串
        var title: String? = "", //标题
        var type: String? = "", //类型
    ) : Parcelable
}
