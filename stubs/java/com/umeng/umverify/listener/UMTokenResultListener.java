// Stand-in for the Umeng one-click verify SDK's token listener (com.umeng.umverify, not served by
// any registry here; a carrier sign-in service, so only a plain stand-in).
package com.umeng.umverify.listener;

/** Receives the token result as JSON (see UMTokenRet). */
public interface UMTokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
