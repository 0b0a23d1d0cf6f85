/*
 * Builds a price string from a sample price text and an amount in millionths of the currency unit,
 * keeping the sample's currency text and where it sits.
 */
package com.ralverex.nixie.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberFormatter {

    private static String stripNumericParts(String format) {
        return format
                .replaceAll(",[0-9]", "").replaceAll("\\.[0-9]", "")
                .replaceAll(" ", "").replaceAll("[0-9]", "");
    }

    private static String formatValue(boolean comma, long priceAsUnit) {
        // At most two decimals, with trailing zeros dropped: 5000000 gives "5".
        DecimalFormat formatter = new DecimalFormat("##.##");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (comma) symbols.setDecimalSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(priceAsUnit / 1000000d);
    }

    /**
     * Example: format "4,99 €" with 4990000 starts with a digit and contains ",9", so the result
     * is "4,99 €", while "$4.99" strips to "$" and gives "$" + "4.99".
     */
    public static String formatPrice(String format, long priceAsUnit) {
        Pattern startsWithNumeric = Pattern.compile("^[0-9]+");
        Pattern pointWithNumbers = Pattern.compile(",[0-9]");
        Matcher startsWithMatcher = startsWithNumeric.matcher(format);
        Matcher pointMatcher = pointWithNumbers.matcher(format);
        boolean startsWithDigit = startsWithMatcher.find();
        boolean decimalComma = pointMatcher.find();
        String suffix = stripNumericParts(format);
        String sum = formatValue(decimalComma, priceAsUnit);
        return startsWithDigit ? sum + " " + suffix : suffix + sum;
    }

}
