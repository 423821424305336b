/*
 * Builds the paths of downloaded text style files from the app's files path and its font folder
 * name.
 */
package com.belribex.lolicam;

/**
 * Where a text style's files live: one folder per style id under the app's font folder; each file
 * is named after the last segment of its URL.
 */
public final class StyleFileHelper {
    private StyleFileHelper() {
    }

    public static String getStyleDir(String textStyleId) {
        return AppPaths.getFilesDirPath() + "/" + AppPaths.fontDirName + "/" + textStyleId;
    }

    /** The file name (not a path) for url in the style's folder. */
    public static String getStyleFile(String textStyleId, String url) {
        // Takes everything after the last slash, then cuts at the first '?': "x/y/b.ttf?v=2" gives
        // "b.ttf". A URL without a slash is taken whole.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }
}
