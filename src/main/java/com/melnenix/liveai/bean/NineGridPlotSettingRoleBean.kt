package com.melnenix.liveai.bean

/**
 * A role that memory-book text can name as a `{{name}}` marker: type "1" is the user, "2" a
 * character, with its avatar in [upImage].
 */
data class NineGridPlotSettingRoleBean(
    var roleId: String? = null,
    var roleName: String? = null,
    var roleType: String? = null,
    var upImage: String? = null,
    var userName: String? = null
)
