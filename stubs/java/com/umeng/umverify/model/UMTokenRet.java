// Stand-in for the Umeng one-click verify SDK's token result (com.umeng.umverify, not served by
// any registry here; a carrier sign-in service, so only a plain stand-in).
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The parsed token result: code "600000" with a token on success, "700000" when cancelled. */
public class UMTokenRet {

    private String code;
    private String msg;
    private String token;

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        UMTokenRet ret = new UMTokenRet();
        ret.code = object.optString("code");
        ret.msg = object.optString("msg");
        ret.token = object.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
