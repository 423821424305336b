// Stand-in for Umeng share's video-link media (com.umeng.socialize.media.UMVideo), under the name the app uses.
package com.belribex.lolicam;

public class ShareVideo {
    final String url;
    String title, description;
    ShareImage thumb;

    public ShareVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }
}
