/*
 * Holds the plan-list reply as a chain of plain beans: an outer code and message, then a DataBeanX
 * wrapper whose own data field carries the plans. A plan is reached as getData().getData().get(i).
 * Any level missing from the reply stays null, so a reader checks both getData() and
 * getData().getData() before indexing.
 */
package com.selvivel.aiot.anbaown.bean;

import java.util.List;

/**
 * Cloud-storage plans for sale, answered by the own backend. The list is wrapped twice: data.data.
 */
public class CloudCommodityListBean {
    private int code;
    private String message;
    private DataBeanX data;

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

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Inner wrapper. Its data list holds the plans, so the outer data field is never the list
     * itself.
     */
    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One plan for sale. It has the same commodityCode, commodityName and specification fields
         * as GenPaySignParamBean, so a chosen plan's values can be copied into a sign request.
         */
        public static class DataBean {
            private String commodityCode;
            private String commodityName;
            private String specification;
            /**
             * Price in yuan, as a decimal string.
             */
            private String price;
            /**
             * Length of the plan in months.
             */
            private int months;
            private int recordType;

            public String getCommodityCode() {
                return commodityCode;
            }

            public void setCommodityCode(String commodityCode) {
                this.commodityCode = commodityCode;
            }

            public String getCommodityName() {
                return commodityName;
            }

            public void setCommodityName(String commodityName) {
                this.commodityName = commodityName;
            }

            public String getSpecification() {
                return specification;
            }

            public void setSpecification(String specification) {
                this.specification = specification;
            }

            /**
             * Returned as text. Parse it with a decimal type, for example "9.90" to 9.90 yuan, so
             * that cents stay exact rather than going through float rounding.
             */
            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            /**
             * Whole months, for example 12 for a one-year plan; 0 when the reply leaves the field
             * out.
             */
            public int getMonths() {
                return months;
            }

            public void setMonths(int months) {
                this.months = months;
            }

            public int getRecordType() {
                return recordType;
            }

            public void setRecordType(int recordType) {
                this.recordType = recordType;
            }
        }
    }
}
