// Stand-in for the JPush client SDK's CmdMessage (cn.jpush; no version of it is served here): the
// result of an SDK command, a parameter type of JPushMessageReceiver.onCommandResult.
package cn.jpush.android.api;

/** One command result. */
public class CmdMessage {

    public int cmd;
    public int errorCode;
    public String msg;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg='" + msg + "'}";
    }
}
