/*
 * Maps a paywall source label to an order source by substring search and takes the first word
 * found, in table order.
 */
package com.belribex.lolicam;

/** Order values sent with lolicam/createOrder.php. */
public final class OrderUtils {
    // Words of the paywall's source labels ("从本地滤镜", "从首页banner", ...) and the source each stands for.
    private static final String[][] SOURCES = {{"保存", "save"}, {"贴纸", "sticker"}, {"模板", "template"},
            {"滤镜", "filter"}, {"画笔", "brush"}, {"文字", "text"}, {"调节", "adjust"}, {"Bling", "bling"}, {"首页", "home"}};

    private OrderUtils() {
    }

    /** The order source of the place the paywall was opened from; "other" when unknown or null. */
    public static String toOrderSource(String sourceLabel) {
        if (sourceLabel != null) {
            for (String[] source : SOURCES) {
                // Order matters: a label holding both 保存 and 贴纸 gives "save", because save is
                // checked first, and 从首页banner gives "home".
                if (sourceLabel.contains(source[0])) {
                    return source[1];
                }
            }
        }
        return "other";
    }
}
