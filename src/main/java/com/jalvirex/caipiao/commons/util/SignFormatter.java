/*
 * Turns numeric text into its absolute value, adding a leading minus only when the value is
 * positive; null or empty input gives an empty string.
 */
package com.jalvirex.caipiao.commons.util;

public class SignFormatter
{
    public static String formatSigned(String str) {
        boolean isVerifiedStr = (str != null) & !(("".equals(str)));
        StringBuilder sb = new StringBuilder();
        if (isVerifiedStr) {
            // Non-numeric text throws NumberFormatException. For example, "2.5" gives "-2.5" and
            // "-3" gives "3.0".
            double d = Double.parseDouble(str);
            if(d>0)
                sb.append("-").append(Math.abs(d));
            else
                sb.append("").append(Math.abs(d));
        }
        return sb.toString();
    }
}
