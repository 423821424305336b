/*
 * Groups photos under a bucket name; getPhotos returns the live list that callers fill, and the
 * paths and cover are read from it in stored order.
 */
package com.belribex.commons.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket (folder) with its photos, newest first; the cover is the newest photo.
 */
public class PhotoDirectory {
    private String name;
    private final List<Photo> photos = new ArrayList<Photo>();

    public PhotoDirectory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<String>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public String getCoverPath() {
        // The cover is simply the first entry, so it is the newest only if photos were added
        // newest first; an empty directory gives null.
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }
}
