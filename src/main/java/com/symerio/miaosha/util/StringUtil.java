package com.symerio.miaosha.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Cuts a price string to at most two decimals and drops trailing zeros, so "0.0" becomes "0",
     * "12.50" becomes "12.5" and "9.9" stays "9.9". The result is a plain decimal (no exponent).
     */
    public static String interceptPrice(String price) {
        BigDecimal value = new BigDecimal(price).setScale(2, RoundingMode.DOWN);
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    public static boolean isValidEmailFormat(String email) {
        return !isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhoneFormat(String phone) {
        return !isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
    }
}
