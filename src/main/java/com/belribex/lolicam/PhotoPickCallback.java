package com.belribex.lolicam;

import android.net.Uri;
import android.view.View;

import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;

import java.util.List;

/**
 * Shows the first photo of the first scanned directory as a 40 dp thumbnail on the album button.
 */
final class PhotoPickCallback implements MediaScanUtil.Callback {
    private final NavigationActivity activity;

    PhotoPickCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanned(List<PhotoDirectory> directories) {
        // Expects a non-empty directory list.
        PhotoDirectory directory = directories.get(0);
        if (directory.getPhotos() != null && !directory.getPhotoPaths().isEmpty()) {
            activity.photoPath = ((Photo) directory.getPhotos().get(0)).getPath();
            if (activity.photoPath != null) {
                // Decode target is a 40 dp square, converted to pixels for this device.
                int size = DensityUtil.dpToPx(activity, 40.0F);
                ade imageRequest = ade.ʻ(Uri.parse("file://" + activity.photoPath));
                imageRequest.ʽ = new yr(size, size);
                add newRequest = imageRequest.ʻ();
                ub controllerBuilder = (tu) ((tu) ts.ʻ()
                        .ʻ(newRequest))
                        .ʻ(activity.photoImage.getController());
                controllerBuilder.ʾ = true;
                ua controller = ((tu) controllerBuilder).ʼ();
                activity.photoImage.setController(controller);
                return;
            }
            // The frame is hidden only when the first photo's path is null; an empty directory
            // leaves it visible.
            activity.photoFrame.setVisibility(View.GONE);
        }
    }
}
