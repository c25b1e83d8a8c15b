/*
 * Formats whole-number amounts with thousands grouping and no decimals, optionally with the
 * default locale's currency symbol (¤); negative amounts appear in parentheses.
 */
package com.elrimex.cyclevaluecalculator.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Utilities for currency management
 */
public final class CurrencyUtils {

    private CurrencyUtils() {}

    public static String format(int cycleValue, boolean includeSymbol) {
        DecimalFormat formatter;

        if(includeSymbol) {
            // The pattern after ';' applies to negatives: -1500 gives "(¤1,500)", where ¤ is shown
            // as the locale's currency symbol.
            formatter = new DecimalFormat("¤#,##0;(¤#,##0)");
        } else {
            formatter = new DecimalFormat("#,##0;(#,##0)");
        }

        formatter.setMaximumFractionDigits(0);
        formatter.setRoundingMode(RoundingMode.HALF_UP);

        return formatter.format((double) cycleValue);
    }

    public static String format(int cycleValue) {
        return format(cycleValue, true);
    }
}
