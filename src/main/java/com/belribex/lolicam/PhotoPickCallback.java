/*
 * Receives the media scan result that initData starts. It takes the first photo of the first
 * directory, stores its path on the activity, and shows it as a 40dp thumbnail in photoImage. When
 * that first path is null, the photo frame is hidden instead. A directory with no photos leaves
 * the frame as it is.
 */
package com.belribex.lolicam;

import android.net.Uri;
import android.view.View;

import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

final class PhotoPickCallback implements MediaScanUtil.OnScanListener {
    private final NavigationActivity activity;

    PhotoPickCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanned(List<PhotoDirectory> directories) {
        // Only the first directory is looked at; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        PhotoDirectory directory = directories.get(0);
        if (directory.getPhotos() != null && !directory.getPhotoPaths().isEmpty()) {
            activity.photoPath = ((Photo) directory.getPhotos().get(0)).getPath();
            if (activity.photoPath != null) {
                // The dp size is turned into pixels so the image is decoded at thumbnail size
                // rather than full resolution.
                int size = DensityUtil.dpToPx(activity, 40.0F);
                ImageRequest newRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + activity.photoPath))
                        .setResizeOptions(new ResizeOptions(size, size))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(newRequest)
                        .setOldController(activity.photoImage.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                activity.photoImage.setController(controller);
                return;
            }
            // Reached only when the directory has photos but the first one has a null path.
            activity.photoFrame.setVisibility(View.GONE);
        }
    }
}
