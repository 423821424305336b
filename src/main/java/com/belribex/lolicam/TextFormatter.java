/*
 * Turns typed text into the form a style asks for. Both kinds of rule share one string parameter,
 * so isCaseRule says which kind is passed. A null rule or null text returns the text unchanged.
 */
package com.belribex.lolicam;

import java.util.Locale;

/**
 * Applies a text style's rules to the typed text. Character rule: "fullwidth" or "halfwidth"
 * converts ASCII letters, digits and signs. Case rule: "upper", "lower" or "capitalize" (first
 * letter of each word). Other or empty rules leave the text as it is.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    public static String format(String rule, String text, boolean isCaseRule) {
        if (rule == null || text == null) {
            return text;
        }
        if (isCaseRule) {
            switch (rule) {
                case "upper":
                    return text.toUpperCase(Locale.ROOT);
                case "lower":
                    return text.toLowerCase(Locale.ROOT);
                case "capitalize":
                    StringBuilder sb = new StringBuilder(text.length());
                    boolean start = true;
                    // Uppercases a character only at the start or right after whitespace, and
                    // keeps every other character as typed, e.g. "hi  tHere" becomes "Hi  THere".
                    for (char c : text.toCharArray()) {
                        sb.append(start ? Character.toUpperCase(c) : c);
                        start = Character.isWhitespace(c);
                    }
                    return sb.toString();
                default:
                    return text;
            }
        }
        boolean full = "fullwidth".equals(rule);
        if (!full && !"halfwidth".equals(rule)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Fullwidth forms sit 0xFEE0 above printable ASCII 0x21..0x7E, e.g. 'A' 0x41 becomes
            // 0xFF21; space 0x20 is not above ' ' and stays. Halfwidth maps 0xFF01..0xFF5E back
            // down by the same offset, and all other characters pass through.
            if (full && c > ' ' && c < 0x7F) {
                c = (char) (c + 0xFEE0);
            } else if (!full && c > 0xFF00 && c < 0xFF5F) {
                c = (char) (c - 0xFEE0);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
