/*
 * Holds a list of orders. Each entry carries price, status, timestamps, iccid, a nested ItemEntity
 * for the package bought and a nested Alias record for the card. Fields are private and reached
 * only through setters and getters named after their snake_case names. Field names match
 * NewOrders.OrdersEntity, but alias here is an Alias object instead of a string.
 */
package com.app.chonglangbao.model;

import java.util.List;

public class Orders {

    /**
     * Null until setOrders runs; getOrders hands back that same list, so changes made to it show
     * here.
     */
    private List<OrdersEntity> orders;

    public void setOrders(List<OrdersEntity> orders) {
        this.orders = orders;
    }

    public List<OrdersEntity> getOrders() {
        return orders;
    }

    /**
     * One order. Its iccid field and the iccid inside its Alias are separate fields, and this
     * class does not keep them in step.
     */
    public static class OrdersEntity {
        private long id;
        private String closed_at;
        /**
         * Held as an int, so only whole amounts can be stored.
         */
        private int price;
        private String status;
        /**
         * An object holding the card's alias string plus its own id, iccid, mobile and timestamps.
         */
        private Alias alias;
        /**
         * Null until setItem is called; getItem does no null check.
         */
        private ItemEntity item;
        private String iccid;
        private String created_at;
        private int user_id;
        private String paid_at;
        /**
         * payment_type and status are free strings; this class checks them against no allowed
         * values.
         */
        private String payment_type;
        private String canceled_at;

        public void setId(long id) {
            this.id = id;
        }

        public void setClosed_at(String closed_at) {
            this.closed_at = closed_at;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAlias(Alias alias) {
            this.alias = alias;
        }

        public void setItem(ItemEntity item) {
            this.item = item;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setPaid_at(String paid_at) {
            this.paid_at = paid_at;
        }

        public void setPayment_type(String payment_type) {
            this.payment_type = payment_type;
        }

        public void setCanceled_at(String canceled_at) {
            this.canceled_at = canceled_at;
        }

        /**
         * Returns the Alias object; the alias text itself comes from getAlias on that object.
         */
        public Alias getAlias() {
            return alias;
        }

        public String getCanceled_at() {
            return canceled_at;
        }

        public String getClosed_at() {
            return closed_at;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getIccid() {
            return iccid;
        }

        public long getId() {
            return id;
        }

        public ItemEntity getItem() {
            return item;
        }

        public String getPaid_at() {
            return paid_at;
        }

        public String getPayment_type() {
            return payment_type;
        }

        public int getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public int getUser_id() {
            return user_id;
        }

        /**
         * Package bought with the order. The sample below shows flux 500 and price 50 for id 1.
         */
        public static class ItemEntity {
            /**
             * package_name : 测试流量充值
             * id : 1
             * flux : 500
             * time : 900
             * price : 50
             */
            private String package_name;
            private int id;
            /**
             * Stored as a double so fractional flux is kept; the sample flux of 500 is whole.
             */
            private double flux;
            /**
             * Kept as given with no unit conversion; the sample time is 900.
             */
            private int time;
            private int price;

            public void setPackage_name(String package_name) {
                this.package_name = package_name;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setFlux(double flux) {
                this.flux = flux;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            /**
             * Returns the stored double unrounded; formatting is left to callers.
             */
            public double getFlux() {
                return flux;
            }

            public int getId() {
                return id;
            }

            public String getPackage_name() {
                return package_name;
            }

            public int getPrice() {
                return price;
            }

            public int getTime() {
                return time;
            }
        }

        /**
         * Card alias record nested in an order; its user_id and int id are separate from the
         * order's own user_id and long id.
         */
        public static class Alias {
            private String alias;
            private String created_at;
            private String iccid;
            private int id;
            /**
             * Stored as a string, so leading zeros and symbols in the number are kept.
             */
            private String mobile;
            private String updated_at;
            private int user_id;

            public void setAlias(String alias) {
                this.alias = alias;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public void setIccid(String iccid) {
                this.iccid = iccid;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setUpdated_at(String updated_at) {
                this.updated_at = updated_at;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            /**
             * Returns the alias text, which is null if it was never set.
             */
            public String getAlias() {
                return alias;
            }

            public String getCreated_at() {
                return created_at;
            }

            public String getIccid() {
                return iccid;
            }

            public int getId() {
                return id;
            }

            public String getMobile() {
                return mobile;
            }

            public String getUpdated_at() {
                return updated_at;
            }

            public int getUser_id() {
                return user_id;
            }
        }
    }
}
