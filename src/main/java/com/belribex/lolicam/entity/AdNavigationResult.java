/*
 * Maps the home answer with Gson into four lists under data. Banner and gallery entries share
 * NavigationItem's jump fields, and the ads for each reuse ApiAdInfo and add a sortIndex. Entries
 * and ads arrive in separate lists, so whoever shows them has to merge each pair itself. Any list
 * is null when its key is missing.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/** Answer of getHome.php: home banners and gallery, and the ads merged into them by sortIndex. */
public class AdNavigationResult {
    private AdNavigationData data;

    public AdNavigationData getData() {
        return data;
    }

    /**
     * Keeps each entry list beside its ad list; the two ad types differ only by name, so the
     * compiler keeps banner ads out of gallery lists.
     */
    public static class AdNavigationData {
        private List<AdNavigationBannerInfo> banner;
        private List<NavigationBannerAdInfo> bannerAd;
        private List<AdNavigationGalleryInfo> gallery;
        private List<NavigationGalleryAdInfo> galleryAd;

        public List<AdNavigationBannerInfo> getBanner() {
            return banner;
        }

        public List<NavigationBannerAdInfo> getBannerAd() {
            return bannerAd;
        }

        public List<AdNavigationGalleryInfo> getGallery() {
            return gallery;
        }

        public List<NavigationGalleryAdInfo> getGalleryAd() {
            return galleryAd;
        }

        /** jumpType "1" download, "2" web page, "3" view intent, "4" template, "5" sticker. */
        public static class NavigationItem {
            private String jumpType;
            private String jumpContent;
            private String name;
            private String md5;
            private String image;
            /**
             * Nested objects stay null unless the JSON item carries them.
             */
            private TemplateBean template;
            private StickerBean sticker;

            public String getJumpType() {
                return jumpType;
            }

            public String getJumpContent() {
                return jumpContent;
            }

            public String getName() {
                return name;
            }

            public String getMd5() {
                return md5;
            }

            public String getImage() {
                return image;
            }

            public TemplateBean getTemplate() {
                return template;
            }

            public StickerBean getSticker() {
                return sticker;
            }
        }

        public static class AdNavigationBannerInfo extends NavigationItem {
            private String bannerId;

            public String getBannerId() {
                return bannerId;
            }
        }

        public static class AdNavigationGalleryInfo extends NavigationItem {
            private String galleryId;

            public String getGalleryId() {
                return galleryId;
            }
        }

        public static class NavigationBannerAdInfo extends ApiAdInfo {
            /**
             * Position of this ad among the banner entries; a plain int, so a missing key reads as
             * 0.
             */
            private int sortIndex;

            public int getSortIndex() {
                return sortIndex;
            }
        }

        public static class NavigationGalleryAdInfo extends ApiAdInfo {
            private int sortIndex;

            public int getSortIndex() {
                return sortIndex;
            }
        }

        public static class TemplateBean {
            /**
             * free is a String flag, not a boolean, so callers compare its text.
             */
            private String free;
            private String templateId;
            private String zipurl;

            public String getFree() {
                return free;
            }

            public String getTemplateId() {
                return templateId;
            }

            public String getZipurl() {
                return zipurl;
            }
        }

        public static class StickerBean {
            /**
             * A text flag, like the one in TemplateBean.
             */
            private String free;
            private String image;
            private String fileType;

            public String getFree() {
                return free;
            }

            public String getImage() {
                return image;
            }

            public String getFileType() {
                return fileType;
            }
        }
    }
}
