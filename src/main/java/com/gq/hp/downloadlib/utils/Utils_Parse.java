package com.gq.hp.downloadlib.utils;

import java.util.Locale;

public class Utils_Parse {

    /**
     * Two decimals with a dot, e.g. 1.5f gives "1.50".
     */
    public static String getTwoDecimalsStr(float value) {
        // Without Locale.US a comma-decimal locale such as German would print "1,50".
        return String.format(Locale.US, "%.2f", value);
    }
}
