/*
 * Holds a list of orders. Each OrdersEntity carries ids, price, status, timestamps, the card
 * iccid, an alias string and a nested ItemEntity for the package bought. It matches
 * Orders.OrdersEntity except that alias here is a plain String rather than an object, and every
 * field is reached only through getters and setters.
 */
package com.app.chonglangbao.model;

import java.util.List;

public class NewOrders {

    /**
     * Stays null until setOrders is called; the getter returns that same list reference.
     */
    private List<OrdersEntity> orders;

    public void setOrders(List<OrdersEntity> orders) {
        this.orders = orders;
    }

    public List<OrdersEntity> getOrders() {
        return orders;
    }

    public static class OrdersEntity {
        /**
         * The order id is a long, wider than the int ids of the item and the user.
         */
        private long id;
        /**
         * All timestamps here are kept as strings exactly as set; nothing in this class parses or
         * compares them.
         */
        private String closed_at;
        /**
         * Held as an int, like the item's price, so only whole amounts fit.
         */
        private int price;
        private String status;
        /**
         * A plain string here, whereas Orders.OrdersEntity holds an Alias object with its own
         * iccid and mobile.
         */
        private String alias;
        /**
         * Null until setItem is called; getItem returns it without a check.
         */
        private ItemEntity item;
        private String iccid;
        private String created_at;
        private int user_id;
        private String paid_at;
        private String payment_type;
        /**
         * canceled_at, closed_at and paid_at stay null unless their setters are called.
         */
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

        public void setAlias(String alias) {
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

        public long getId() {
            return id;
        }

        public String getClosed_at() {
            return closed_at;
        }

        public int getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public String getAlias() {
            return alias;
        }

        public ItemEntity getItem() {
            return item;
        }

        public String getIccid() {
            return iccid;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getPaid_at() {
            return paid_at;
        }

        public String getPayment_type() {
            return payment_type;
        }

        public String getCanceled_at() {
            return canceled_at;
        }

        /**
         * Package bought with the order. The sample below shows id 10 with flux 20 and price 20.
         */
        public static class ItemEntity {
            /**
             * package_name : 测试语音充值
             * id : 10
             * flux : 20
             * time : 900
             * price : 20
             */
            private String package_name;
            private int id;
            /**
             * Stored as a double, so fractional flux values are kept, unlike the int price and
             * time beside it.
             */
            private double flux;
            /**
             * Stored as given with no unit conversion; the sample value is 900.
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

            public String getPackage_name() {
                return package_name;
            }

            public int getId() {
                return id;
            }

            /**
             * Returns the stored double unrounded; callers choose how to format it.
             */
            public double getFlux() {
                return flux;
            }

            public int getTime() {
                return time;
            }

            public int getPrice() {
                return price;
            }
        }
    }
}
