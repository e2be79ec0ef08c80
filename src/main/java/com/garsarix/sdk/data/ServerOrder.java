/*
 * Holds a server reply about an order: an error code and message, plus the order id, goods id,
 * price, price unit and czmethod string. The fields are plain, with getters and setters and no
 * checks.
 */
package com.garsarix.sdk.data;

public class ServerOrder {
    /**
     * Starts at 0 by Java default; this class gives no meaning to any code value.
     */
    private int errorCode;
    private String errorMessage;
    private String orderId;
    private String goodsId;
    /**
     * A float paired with unit; neither value is checked or converted here.
     */
    private float price;
    private String unit;
    private String czmethod;

    public String getCzmethod() {
        return czmethod;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public void setCzmethod(String czmethod) {
        this.czmethod = czmethod;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
