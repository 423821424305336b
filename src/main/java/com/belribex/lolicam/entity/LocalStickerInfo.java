/*
 * StickerSphotoBean declares no members, so Gson fills only the fields it inherits from
 * StickerInfo.Sticker.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/** Stickers for the strip: {"data":[{"id","thumb","image","fileType"}]}, each like a store sticker. */
public class LocalStickerInfo {
    private List<StickerSphotoBean> data;

    public List<StickerSphotoBean> getData() {
        return data;
    }

    public static class StickerSphotoBean extends StickerInfo.Sticker {
    }
}
