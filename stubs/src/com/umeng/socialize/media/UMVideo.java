// Stand-in for Umeng share's video-link media.
package com.umeng.socialize.media;

public class UMVideo {
    final String url;
    String title, description;
    UMImage thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
