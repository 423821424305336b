/*
 * Gson reads the template list into read-only TemplateSphoto items. Each item keeps its id,
 * preview image and zip address as text, and a field is null when its key is missing.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/** Templates for the strip: {"data":[{"templateId","image","zipurl"}]}. */
public class LocalTemplateInfo {
    private List<TemplateSphoto> data;

    public List<TemplateSphoto> getData() {
        return data;
    }

    public static class TemplateSphoto {
        private String templateId;
        private String image;
        private String zipurl;

        public String getTemplateId() {
            return templateId;
        }

        public String getImage() {
            return image;
        }

        public String getZipurl() {
            return zipurl;
        }
    }
}
