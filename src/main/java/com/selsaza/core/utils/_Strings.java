package com.selsaza.core.utils;

/**
 * String checks.
 */
public class _Strings {

    /**
     * A mainland China mobile number: 11 digits starting with 1.
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
