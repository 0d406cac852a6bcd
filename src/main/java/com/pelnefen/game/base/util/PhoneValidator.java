package com.pelnefen.game.base.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Mainland China mobile numbers: 11 digits starting with 13 to 19.
 */
public class PhoneValidator {
    /**
     * Digits only, anchored at both ends: "13800000000" matches, but "+8613800000000" and
     * "1380000000" don't.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }
}
