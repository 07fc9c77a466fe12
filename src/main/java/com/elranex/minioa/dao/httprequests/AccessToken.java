/*
 * Holds a token record of user id, access token, expiry, refresh token and secret. It can be
 * filled from a JSON wrapper or through the JSONField-mapped fields, and one process-wide current
 * instance is kept in a static field.
 */
package com.elranex.minioa.dao.httprequests;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class AccessToken extends NetDataBaseEntity {

    public AccessToken()
    {

    }


    @JSONField(name = "uid")
    public int userID;
    @JSONField(name = "access_token")
    public String token;
    private String secret;

    @JSONField(name = "expires_in")
    public String expires;

    @JSONField(name = "refresh_token")
    public String refreshToken;

    public static AccessToken current;

    /**
     * Reads the same keys that the JSONField annotations name. The secret is not set here and is
     * only set through setSecrte.
     */
    public AccessToken(JSON json) {
        token = json.getString("access_token");
        expires = json.getString("expires_in");
        refreshToken = json.getString("refresh_token");
        userID = json.getInt("uid");
    }

    public static AccessToken getCurrent() {
        return current;
    }

    /**
     * Passing null stores an empty AccessToken instead, so getCurrent never returns null after
     * this call unless the public field is assigned directly.
     */
    public static void setCurrent(AccessToken value) {
        current = value;
        if (current == null)
            current = new AccessToken();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        token = value;
    }


    public String getSecret() {
        return secret;
    }

    public void setSecrte(String value) {
        secret = value;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int value) {
        userID = value;
    }

    public String getExpires() {
        return expires;
    }

    public void getExpires(String value) {
        expires = value;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String value) {
        refreshToken = value;
    }
}
