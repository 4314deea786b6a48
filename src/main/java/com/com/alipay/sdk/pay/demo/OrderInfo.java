/*
 * A plain holder; mOrderId starts empty rather than null, and price starts at 0.
 */
package com.com.alipay.sdk.pay.demo;

/**
 * The order to pay: the order ids joined by ",", the total price in yuan and the package name.
 */
public class OrderInfo {
    public String mOrderId = "";
    public float price;
    public String desc;
}
