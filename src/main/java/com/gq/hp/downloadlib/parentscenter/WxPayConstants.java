package com.gq.hp.downloadlib.parentscenter;

/**
 * Holds static state only; APP_ID stays empty until an order is prepared.
 */
public class WxPayConstants {
    /**
     * App id of the last prepared order; set by PcService.dealPay.
     */
    public static String APP_ID = "";
}
