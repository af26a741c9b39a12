/*
 * Divides two doubles through BigDecimal, whose valueOf uses each value's shortest decimal form
 * rather than its binary approximation. A zero divisor throws ArithmeticException.
 */
package com.zalnovio.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for screen ratios.
 */
public class BigDecimalUtil {

    /**
     * v1 / v2 rounded half-up to scale decimals, for example div(2340, 1080, 2) = 2.17.
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }
}
