/*
 * Carries one purchase order: the buyer (uid, serverId), the caller's order id, the goods ids for
 * the game and for the store, the price with its currency unit, and extra data. The filling
 * constructors set only these request fields. orderId, purchaseCode and purchaseData are set only
 * through setters, so they stay null until some later step fills them.
 */
package com.garsarix.sdk.data;

public class OrderInfo {

    /**
     * No constructor sets this field, so it is null until setOrderId is called.
     */
    private String orderId;
    private String uid;
    private String serverId;
    private String cpOrderId;
    private String gameGoodsId;
    private String googleGoodsId;
    /**
     * Kept as a float, so a price such as 0.99 is held only approximately; goodsPriceUnit says
     * which currency it is in.
     */
    private float goodsPrice;
    private String extData;
    private String purchaseCode;
    private String purchaseData;
    private String goodsPriceUnit;

    /**
     * Leaves every field null, goodsPriceUnit included, and goodsPrice at 0; callers fill the
     * order through the setters.
     */
    public OrderInfo() {
    }

    /**
     * Same as the eight-argument constructor, but fixes goodsPriceUnit to "USD", so a goodsPrice
     * of 4.99 here means 4.99 USD.
     */
    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId,
                     String googleGoodsId, float goodsPrice, String extData) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = "USD";
    }

    /**
     * Takes the currency unit from the caller without checking it; null or an empty unit is stored
     * as given.
     */
    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId,
                     String googleGoodsId, float goodsPrice, String extData, String goodsPriceUnit) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtData() {
        return extData;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
