/*
 * Holds a signed-in account's data: ids, login name, email, token and its expiry, status, error
 * code and message, and a few flags. Two derived getters turn status into a display name.
 * getBindStatus maps status to 3 or 0, and getShowName picks the email or the login name from that
 * result.
 */
package com.garsarix.sdk.data;

public class UserInfo {

    private String userId;
    private String email;
    private String loginName;
    private String token;
    private int status;
    private String resetPwdToken;
    private String sign;
    private int errorCode;
    private String errorMessage;
    private int formalBind;
    /**
     * Starts at 0 unless setTpOpen sets it.
     */
    private int tpOpen = 0;
    /**
     * The expiry is kept as the string given; nothing here parses it or compares it with the
     * current time.
     */
    private String tokenExpire;

    /**
     * Only status 2 maps to 3; every other status, 0 included, maps to 0. For example, status 1
     * gives 0 and status 2 gives 3.
     */
    public int getBindStatus() {
        switch (status) {
            case 2:
                return 3;
            default:
                return 0;
        }
    }

    public String getEmail() {
        return email;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getFormalBind() {
        return formalBind;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    /**
     * getBindStatus returns only 0 or 3, so this returns loginName for any status other than 2 and
     * the email for status 2. With status 2 and no email set, it returns null.
     */
    public String getShowName() {
        switch (getBindStatus()) {
            case 0:
                return loginName;
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return getEmail();
            default:
                return "";
        }
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getUserId() {
        return userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setResetPwdToken(String resetPwdToken) {
        this.resetPwdToken = resetPwdToken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
