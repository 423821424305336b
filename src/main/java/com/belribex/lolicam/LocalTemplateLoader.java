/*
 * Builds one template entry per folder under the bundled template assets, in name order through a
 * TreeSet. When the asset folder can't be listed, it returns an empty list.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.BelribexMuban;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The bundled templates: every folder in assets/template, by name; id = the folder name, preview
 * = its thumb.png, filePath = the folder.
 */
public final class LocalTemplateLoader {
    /**
     * Asset-relative root; the file and preview paths of every entry start with it.
     */
    static final String DIR = "template";

    private LocalTemplateLoader() {
    }

    public static List<BelribexMuban> load(Context context) {
        List<BelribexMuban> mubans = new ArrayList<>();
        String[] names;
        try {
            names = context.getAssets().list(DIR);
        } catch (IOException e) {
            return mubans;
        }
        // An asset list may also name the files inside the folders ("l1/thumb.png"): keep the folders.
        Set<String> folders = new TreeSet<>();
        for (String name : names) {
            // Both "l1/thumb.png" and "l1" reduce to "l1", and the set drops the duplicate.
            folders.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        for (String name : folders) {
            BelribexMuban muban = new BelribexMuban();
            muban.setId(name);
            muban.setFilePath(DIR + "/" + name);
            // The preview path is built, not checked, so a folder without thumb.png still gets an
            // entry.
            muban.setPhotoPath(DIR + "/" + name + "/thumb.png");
            mubans.add(muban);
        }
        return mubans;
    }
}
