/*
 * Holds one order the game asks the SDK to pay, as immutable fields set in the constructor.
 * SdkTask.postOrder sends each field to the server as a form value, turning the price into a
 * string.
 */
package com.melbelia.sdk.data.model;

/**
 * An order the game asks to pay; googleGoodsId is the store's product id.
 */
public class OrderModel {

    private final String roleId;
    private final String zoneId;
    private final String orderId;
    private final String goodsId;
    private final String googleGoodsId;
    /**
     * A float price reaches the server through String.valueOf, so 4.99f is sent as "4.99".
     */
    private final float price;
    private final String extParam;
    private final String currency;

    /**
     * Every argument except price is a String, so swapped arguments still compile; match them by
     * name: role, zone, order, goods, store product, price, extra, currency.
     */
    public OrderModel(String roleId, String zoneId, String orderId, String goodsId, String googleGoodsId, float price, String extParam, String currency) {
        this.roleId = roleId;
        this.zoneId = zoneId;
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.googleGoodsId = googleGoodsId;
        this.price = price;
        this.extParam = extParam;
        this.currency = currency;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public float getPrice() {
        return price;
    }

    public String getExtParam() {
        return extParam;
    }

    public String getCurrency() {
        return currency;
    }
}
