/*
 * Handles the result of a sticker file download. Each outcome first dismisses the activity's
 * loading indicator. A 2xx response with a file passes its path and the fromCache flag to
 * loadImagePath, and any other code shows a failure toast with the code added. I/O errors show one
 * toast for timeouts and another for everything else.
 */
package com.belribex.lolicam;

import com.belribex.macaronpink.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

final class FileDownloadStickerCallback extends FileDownloadCallbacks.Callback {

    final EditorPage editor;
    final boolean isFromCache;

    /**
     * The string s goes unchanged to the base Callback, and fromCache is used only as the second
     * argument to loadImagePath.
     */
    FileDownloadStickerCallback(EditorPage editorPage, String s, boolean fromCache) {
        super(s);
        editor = editorPage;
        isFromCache = fromCache;
    }

    @Override
    public final void onResult(int code, Object obj) {
        File file = (File) obj;
        // Without an application instance there is no context for the toasts, so the callback does
        // nothing at all.
        if (LoliCamApplication.instance == null) {
            return;
        }
        if (editor.getActivity() != null) {
            ((CutpasteActivity) editor.getActivity()).dismissLoading();
        }
        if (code >= 200 && code < 300) {
            if (file != null) {
                editor.loadImagePath(file.getPath(), isFromCache);
            }
        } else {
            // For example, code 404 shows the failure message followed by ": 404", while code 200
            // with a null file shows nothing and loads nothing.
            String msg = LoliCamApplication.instance.getString(R.string.f0);
            android.widget.Toast.makeText(LoliCamApplication.instance, msg + ": " + code, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onError(IOException obj) {
        if (LoliCamApplication.instance == null) {
            return;
        }
        if (editor.getActivity() != null) {
            ((CutpasteActivity) editor.getActivity()).dismissLoading();
        }
        if (obj instanceof SocketTimeoutException) {
            android.widget.Toast.makeText(LoliCamApplication.instance, R.string.d_, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        android.widget.Toast.makeText(LoliCamApplication.instance, R.string.db, android.widget.Toast.LENGTH_SHORT).show();
    }
}
