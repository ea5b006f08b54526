// Stand-in for com.umeng.umverify (model.UMTokenRet) written from its callers.
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A token answer: code, msg and token (token only with code "600000"). */
public class UMTokenRet {
    private String code;
    private String msg;
    private String token;

    /** Parses {code,msg,token}; missing keys stay null, text that is not JSON gives all null. */
    public static UMTokenRet fromJson(String json) {
        UMTokenRet ret = new UMTokenRet();
        if (json == null) {
            return ret;
        }
        try {
            JSONObject obj = new JSONObject(json);
            ret.code = obj.optString("code", null);
            ret.msg = obj.optString("msg", null);
            ret.token = obj.optString("token", null);
        } catch (JSONException e) {
            // Not JSON: an empty answer.
        }
        return ret;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", msg);
            obj.put("token", token);
        } catch (JSONException e) {
            // Only string values are put.
        }
        return obj.toString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
