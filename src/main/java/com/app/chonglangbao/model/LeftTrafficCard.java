/*
 * Holds a card's iccid, its date range as strings, and its total and used flux.
 */
package com.app.chonglangbao.model;

/**
 * 为了获取还剩多少流量查询所需的信息
 */
public class LeftTrafficCard {
    public String end_date;
    public String iccid;
    public String start_date;
    public long total_flux;
    public long used_flux;
}
