package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.BelribexMuban;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bundled templates: every folder in assets/template, by name; id = the folder name, preview
 * = its thumb.png, filePath = the folder.
 */
public final class LocalTemplateLoader {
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
        Arrays.sort(names);
        for (String name : names) {
            BelribexMuban muban = new BelribexMuban();
            muban.setId(name);
            muban.setFilePath(DIR + "/" + name);
            muban.setPhotoPath(DIR + "/" + name + "/thumb.png");
            mubans.add(muban);
        }
        return mubans;
    }
}
