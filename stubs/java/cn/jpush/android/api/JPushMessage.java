// Stand-in for the JPush client SDK's JPushMessage (cn.jpush; no version of it is served here):
// the result of an alias, tag or mobile number operation, a parameter type of the
// JPushMessageReceiver callbacks. The stand-in runs no such operation, so it carries nothing.
package cn.jpush.android.api;

/** One alias, tag or mobile number operation result. */
public class JPushMessage {
}
