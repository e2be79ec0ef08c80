/*
 * Holds game-level settings and an error code and message as plain fields, each read and written
 * through its own getter and setter with no checks and no derived values.
 */
package com.garsarix.sdk.data;

public class GameInfo {
    private int errorCode;
    private String errorMessage;
    private int assativeOpen;
    /**
     * Starts at 0 until setTpOpen changes it; the other int fields start at 0 by Java default, and
     * the array and the strings start null.
     */
    private int tpOpen = 0;
    private int[] czmethods;
    private int storeStatus;
    private String language;
    private String website;
    private String supportMail;

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the same array held in czmethods, not a copy, so a caller that changes its elements
     * changes what this object holds.
     */
    public int[] getFuQianList() {
        return czmethods;
    }

    public String getLanguage() {
        return language;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getWebsite() {
        return website;
    }

    public void setAssativeOpen(int assativeOpen) {
        this.assativeOpen = assativeOpen;
    }

    /**
     * Stores the caller's array reference as given, null included; getFuQianList later returns
     * this same reference.
     */
    public void setCzmethods(int[] czmethods) {
        this.czmethods = czmethods;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    public void setSupportMail(String supportMail) {
        this.supportMail = supportMail;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
