/*
 * Lists the bundled sticker assets and turns each one into a BelribexPhoto whose photo and
 * thumbnail both point at the asset path. The list is sorted by file name, so the strip always
 * shows them in the same order.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.BelribexPhoto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundled stickers: every file in assets/sticker, by name; id = the file name without extension. */
public final class StickerDataLoader {
    static final String DIR = "sticker";

    private StickerDataLoader() {
    }

    public static List<BelribexPhoto> load(Context context) {
        List<BelribexPhoto> photos = new ArrayList<>();
        String[] names;
        try {
            names = context.getAssets().list(DIR);
        } catch (IOException e) {
            // If listing the folder fails, an empty list is returned instead of an error.
            return photos;
        }
        Arrays.sort(names);
        for (String name : names) {
            BelribexPhoto photo = new BelribexPhoto();
            photo.setPhotoPath(DIR + "/" + name);
            photo.setThumb(DIR + "/" + name);
            // Only the last dot counts: "a.b.png" gives id "a.b", and a name without a dot is its
            // own id.
            photo.setPhotoId(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            photos.add(photo);
        }
        return photos;
    }
}
