/*
 * Formats byte counts with decimal units, stepping by 1000.
 */
package com.app.chonglangbao.utils;

import java.text.DecimalFormat;

public class StringUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 流量加单位，按1000进位，例如 750000000 -> "750MB"，1500000000 -> "1.5GB"
     */
    public static String trafficEndPrefix(long bytes) {
        String[] ret = trafficWithEndPrefix(bytes);
        return ret[0] + ret[1];
    }

    /**
     * Same as trafficEndPrefix, split into {number, unit}, for example {"1.5", "GB"}.
     */
    public static String[] trafficWithEndPrefix(long bytes) {
        double value = bytes;
        int unit = 0;
        // Example: 1500000000 is divided three times to 1.5, with unit 3, "GB". Values stop at TB,
        // so 5e15 gives 5000 TB, and negative values stay in B.
        while (value >= 1000 && unit < UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        // "0.##" keeps at most two decimals and drops trailing zeros; the decimal separator
        // follows the default locale.
        return new String[]{new DecimalFormat("0.##").format(value), UNITS[unit]};
    }
}
