/*
 * Handles the result of a template download. A 2xx response with a file passes the template id,
 * file path and name to EditorPage.onFileDownloaded, and other codes show a failure toast ending
 * in the code. I/O errors show a timeout toast or a generic one. Every branch that runs ends with
 * hideLoading, and nothing runs once the editor has no activity.
 */
package com.belribex.lolicam;

import com.belribex.macaronpink.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

final class FileDownloadTemplateCallback extends FileDownloadCallbacks.Callback {

    final EditorPage editor;
    final String templateId;
    final String templateName;

    FileDownloadTemplateCallback(EditorPage editorPage, String s, String id, String name) {
        super(s);
        editor = editorPage;
        templateId = id;
        templateName = name;
    }

    @Override
    public final void onResult(int code, Object obj) {
        File file = (File) obj;
        final EditorPage editorPage = editor;
        // The guard here is the activity rather than the application instance, so without an
        // activity the loading indicator is left untouched.
        if (editorPage.getActivity() != null) {
            if (code >= 200 && code < 300) {
                if (file != null) {
                    EditorPage.onFileDownloaded(editor, templateId, file.getPath(), templateName);
                }
            } else {
                String msg = editor.getActivity().getString(R.string.f0);
                android.widget.Toast.makeText(editor.getActivity(), msg + ": " + code, android.widget.Toast.LENGTH_SHORT).show();
            }
            // This runs after success and failure alike, including a 2xx response with a null
            // file.
            editor.hideLoading();
        }
    }

    @Override
    public final void onError(IOException obj) {
        android.app.Activity activity = editor.getActivity();
        if (activity == null) {
            return;
        }
        // Timeouts get their own message and return early, which is why hideLoading is repeated on
        // both branches.
        if (obj instanceof SocketTimeoutException) {
            android.widget.Toast.makeText(editor.getActivity(), R.string.d_, android.widget.Toast.LENGTH_SHORT).show();
            editor.hideLoading();
            return;
        }
        android.widget.Toast.makeText(editor.getActivity(), R.string.db, android.widget.Toast.LENGTH_SHORT).show();
        editor.hideLoading();
    }
}
