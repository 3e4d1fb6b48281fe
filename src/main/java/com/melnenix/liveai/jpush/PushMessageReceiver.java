/*
 * Handles JPush callbacks and routes them into the app. Opening a notification starts HomeActivity
 * with MessageFragment. Custom messages and the registration id are rebroadcast as an Intent whose
 * action is the application id plus ".message". Alias, tag, tag-check and mobile-number results go
 * to PushResultDispatcher before the base class handles them. An arriving notification updates the
 * badge counter, and the other callbacks only log.
 */
package com.melnenix.liveai.jpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melnenix.liveai.ui.activity.HomeActivity;
import com.melnenix.liveai.ui.fragment.MessageFragment;

import push.PushResultDispatcher;

import badge.BadgeCounter;

import app.ui.helper.AppConfig;

public class PushMessageReceiver extends JPushMessageReceiver {

    /**
     * Every callback's log line uses this tag.
     */
    private static final String TAG = "JPushMessageReceiver";

    @Override
    public void onNotifyMessageOpened(final Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // Any Throwable from starting the activity is caught with nothing logged, so a failed
        // navigation just leaves the tap without effect.
        try {
            HomeActivity.Companion.startWithFragment(context,MessageFragment.class);

        } catch (Throwable e) {
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage message){
        Log.e(TAG, "[onMessage] " + message);

        try{
            // onRegister uses the same action, so receivers tell the two apart by extra: "msg"
            // holds the custom message body and "rid" the registration id. For example, an
            // application id of "a.b" gives the action "a.b.message".
            Intent intent = new Intent(AppConfig.Companion.getApplicationId()+".message");
            intent.putExtra("msg",message.message);
            context.sendBroadcast(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // On each arrived notification, update receives the string "1", and only then is the
        // message logged.
        BadgeCounter.Companion.getInstance().getCounter().update("1");
        Log.e(TAG, "[onNotifyMessageArrived] "+message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    /**
     * 注册回调，用来接受registerid
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        try {
            // The registration id is sent under the "rid" extra on the same ".message" action as
            // custom messages.
            Intent intent = new Intent(AppConfig.Companion.getApplicationId()+".message");
            intent.putExtra("rid",registrationId);
            context.sendBroadcast(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 连接监听状态
     */
    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    /**
     * 别名设置返回回调
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The dispatcher runs first and super second, so the app sees each alias result before the
        // base class does.
        PushResultDispatcher.getInstance().onAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 标签设置返回回调
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultDispatcher.getInstance().onTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultDispatcher.getInstance().onCheckTagResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // The values my_extra1 to my_extra3 each log which button was pressed, and any other value
        // logs the undefined-button branch. None of them triggers an action.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultDispatcher.getInstance().onMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Here super runs before the log line, the reverse of the result callbacks above.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
