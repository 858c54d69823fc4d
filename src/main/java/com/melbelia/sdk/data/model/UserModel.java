/*
 * Holds one SDK account as Gson fills it from the server's data. AccountManager saves it as the
 * current user, and the login callbacks pass it to the game. For a failed login, only errorMessage
 * is set.
 */
package com.melbelia.sdk.data.model;

/**
 * An account as the SDK server sends it; AccountManager keeps the list as JSON.
 */
public class UserModel {

    private String userId;
    private String loginName;
    private String email;
    private String token;
    private String tokenExpire;
    private int formalBind;
    private int status;
    private int tpOpen;
    /**
     * transient keeps errorMessage out of Gson's JSON in both directions, so a saved account never
     * carries a failed login's message.
     */
    private transient String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    /**
     * Setting the token changes only this object until AccountManager persists its list; the
     * server issues a new token on each autologin.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
