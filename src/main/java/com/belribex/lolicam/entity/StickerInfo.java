/*
 * Wraps one answer of a dynamic sticker list: data holds the list through ListAnswer.Data, and
 * each Sticker gives an id, a thumbnail, the full image and that image's type.
 */
package com.belribex.lolicam.entity;

/** Answer of the dynamic sticker lists: {"data":{"list":[Sticker…]}}. */
public class StickerInfo {
    /**
     * Null until an answer is bound, since the field has no initial value.
     */
    private StickerList data;

    public StickerList getData() {
        return data;
    }

    public static class StickerList extends ListAnswer.Data<Sticker> {
    }

    /** fileType is the image's type, e.g. "gif". */
    public static class Sticker {
        /**
         * Read-only fields with no setters, so only JSON binding fills them.
         */
        private String id;
        private String thumb;
        private String image;
        private String fileType;

        public String getId() {
            return id;
        }

        public String getThumb() {
            return thumb;
        }

        public String getImage() {
            return image;
        }

        public String getFileType() {
            return fileType;
        }
    }
}
