// Stand-in for the JPush client SDK's CustomMessage (cn.jpush; no version of it is served here):
// an in-app (custom) message as JPushMessageReceiver reads it from a broadcast.
package cn.jpush.android.api;

/** One custom message. */
public class CustomMessage {

    public String messageId;
    public String title;
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='"
                + message + "', extra='" + extra + "'}";
    }
}
