/*
 * Adds no members to NewOrders.OrdersEntity and only gives it a second name.
 */
package com.app.chonglangbao.model;

/**
 * Holds the order entity under the name OrderActivity's list adapter uses.
 */
public class OrderInfo {
    public static class Orders extends NewOrders.OrdersEntity {
    }
}
