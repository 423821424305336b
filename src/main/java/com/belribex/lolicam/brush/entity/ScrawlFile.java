/*
 * Holds one brush definition as Gson reads it. There is no constructor and there are no setters,
 * so every field is filled by reflection from the matching JSON key, and stays null, false or 0
 * when that key is absent. The top level carries the brush's identity, thumbnail, lock flag and
 * scale list, while the three nested parts describe the line, the outline under it and the image
 * stamps.
 */
package com.belribex.lolicam.brush.entity;

import java.util.List;

/**
 * One brush, read with Gson from a JSON file in the asset folder b/. Widths and spacings are
 * multiplied by each entry of scale to give the width steps.
 */
public class ScrawlFile {
    /**
     * For example, with a line width of 10 and scale [0.5, 1, 2], the width steps are 5, 10 and
     * 20.
     */
    private List<Float> scale;
    private String brushId;
    private String brushName;
    private String thumb;
    /**
     * Defaults to false when the JSON has no lock key.
     */
    private boolean lock;
    private Lines lines;
    private Troke troke;
    private Image image;

    public List<Float> getScale() {
        return scale;
    }

    public String getBrushId() {
        return brushId;
    }

    public String getBrushName() {
        return brushName;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isLock() {
        return lock;
    }

    public Lines getLines() {
        return lines;
    }

    public Troke getTroke() {
        return troke;
    }

    public Image getImage() {
        return image;
    }

    /** The line: colour, optional dash, shadow and texture image. */
    public static class Lines {
        private int width, dashedSpacing, dashedWidth, shadowRadius;
        private String color, shadowColor, bgImageName;

        public int getWidth() {
            return width;
        }

        public int getDashedSpacing() {
            return dashedSpacing;
        }

        public int getDashedWidth() {
            return dashedWidth;
        }

        public int getShadowRadius() {
            return shadowRadius;
        }

        public String getColor() {
            return color;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getBgImageName() {
            return bgImageName;
        }
    }

    /** The outline drawn under the line. */
    public static class Troke {
        private int width;
        private String color;

        public int getWidth() {
            return width;
        }

        public String getColor() {
            return color;
        }
    }

    /** Image stamps placed along the path. */
    public static class Image {
        private int width, spacing;
        /**
         * A list, so one brush can hold several stamp images.
         */
        private List<String> name;
        private boolean rotation;

        public int getWidth() {
            return width;
        }

        public int getSpacing() {
            return spacing;
        }

        public List<String> getName() {
            return name;
        }

        public boolean isRotation() {
            return rotation;
        }
    }
}
