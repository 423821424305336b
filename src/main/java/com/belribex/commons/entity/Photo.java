/*
 * A photo is only its file path; the no-argument constructor leaves the path null, which marks the
 * camera cell.
 */
package com.belribex.commons.entity;

/**
 * One image row of the MediaStore. An empty Photo (no path) stands for the album's camera cell.
 */
public class Photo {
    private String path;

    public Photo() {
    }

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
