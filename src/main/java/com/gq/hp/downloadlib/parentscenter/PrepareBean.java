package com.gq.hp.downloadlib.parentscenter;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of pay_prepay, parsed by Gson: result "ok" and the WeChat pay parameters in content.
 */
public class PrepareBean {
    /**
     * Gson fills these fields by reflection, so the names must match the JSON keys.
     */
    private String result;
    private ContentBean content;

    public String getResult() {
        return result;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String appId;
        private String partnerId;
        private String prepayId;
        // "package" is a Java keyword, hence the other field name.
        @SerializedName("package")
        private String packageX;
        private String nonceStr;
        /**
         * Kept as a string, as the answer sends it.
         */
        private String timeStamp;
        private String sign;
        /**
         * Lower-case "orderid" is the key Gson matches.
         */
        private String orderid;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public String getOrderid() {
            return orderid;
        }
    }
}
