/*
 * Registers JCommonService under the app's own class, adding no behavior.
 */
package com.melnenix.liveai.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
