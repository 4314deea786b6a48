package com.app.chonglangbao.model;

public class NetFlowPackage {
    /**
     * flux and price are floats, so fractional values such as 0.5 fit.
     */
    public float flux; //套餐中包含的流量，单位 M
    public boolean hide;
    public int id; //套餐的ID
    public String info; //套餐中包含的附加信息
    public String package_name;//套餐的名字，如连连卡
    public int package_no;
    public float price; //包含的价格，单位元人民币
    public int time; //有效时间，30天等
    public boolean isSelected;
}
