/*
 * Holds the reply that lists the user's orders: a code and message, plus data as a flat list of
 * orders, unlike the double wrapping in CloudCommodityListBean. Each DataBean is one order, and
 * its fields keep the reply's key names, so snake_case names sit beside camelCase ones.
 */
package com.selvivel.aiot.anbaown.bean;

import java.util.List;

/**
 * The user's cloud-storage orders, answered by the own backend.
 */
public class PaymentOrderBean {
    private int code;
    private String message;
    /**
     * Null when the reply has no list, so check it before iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One order. Getter and setter names keep the underscores of their fields, for example
     * getOut_trade_no, so each matches its field name exactly.
     */
    public static class DataBean {
        /**
         * Order number.
         */
        private String out_trade_no;
        /**
         * Amount paid, as display text.
         */
        private String amount;
        private String orderType;
        private String commodity_name;
        /**
         * 1 unpaid, 0 paid, anything else expired.
         */
        private int status;
        /**
         * Same identifier form as the iotId in BindedDevicesBean, so orders can be grouped by
         * device.
         */
        private String iotId;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getCommodity_name() {
            return commodity_name;
        }

        public void setCommodity_name(String commodity_name) {
            this.commodity_name = commodity_name;
        }

        /**
         * Example: 1 shows as unpaid, 0 as paid, and 2 or -1 count as expired under the rule
         * above. If the key is missing, the default 0 reads as paid.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }
    }
}
