// Stand-in for the JPush client SDK's NotificationMessage (cn.jpush; no version of it is served
// here): a notification as JPushMessageReceiver reads it from a broadcast.
package cn.jpush.android.api;

/** One push notification. */
public class NotificationMessage {

    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationId=" + notificationId
                + ", notificationTitle='" + notificationTitle + "', notificationContent='"
                + notificationContent + "', notificationExtras='" + notificationExtras + "'}";
    }
}
