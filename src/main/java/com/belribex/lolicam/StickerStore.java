/*
 * Routes sticker, template, image and font choices to the EditorPage found among the activity's
 * fragments. Each entry point first looks up the editor and does nothing if there is none. Remote
 * items are looked up in the cache first and downloaded only when missing. Bundled stickers are
 * copied out of the assets, and fonts are applied to the text stickers already on the canvas.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.belribex.macaronpink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a chosen sticker or template to the activity's editor (its EditorPage). Remote files are
 * downloaded once into the cache (templates unpacked into cache/template/ID) and reused after.
 */
public final class StickerStore {
    private StickerStore() {
    }

    /**
     * The comparison ignores case. A null or any other type counts as not GIF, which picks the
     * .png extension below.
     */
    public static boolean isGif(String fileType) {
        return "gif".equalsIgnoreCase(fileType);
    }

    /**
     * Returns the first EditorPage among the support fragments. It returns null for an activity
     * that is not a FragmentActivity or that holds no editor.
     */
    static EditorPage findEditor(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof EditorPage) {
                    return (EditorPage) f;
                }
            }
        }
        return null;
    }

    /** Where template id is (or will be) unpacked. */
    static File templateDir(Context context, String id) {
        return new File(StoragePathUtil.getCacheDir(context), "template/" + id);
    }

    /** A remote template: its unpacked folder goes to the editor, downloaded first if needed. */
    public static void add(Activity activity, String zipUrl, String templateId) {
        EditorPage editor = findEditor(activity);
        if (editor == null) {
            return;
        }
        // The id and URL are stored on the editor before the cache check, so both the cached path
        // and the download path see them.
        editor.templateId = templateId;
        editor.templateUrl = zipUrl;
        File dir = templateDir(activity, templateId);
        // An existing folder means an earlier download was unpacked, so it goes straight to the
        // editor without a network call.
        if (dir.isDirectory()) {
            EditorPage.onFileDownloaded(editor, templateId, dir.getPath(), templateId);
            return;
        }
        // The zip is saved next to the folder, as ID.zip under cache/template.
        FileDownloadCallbacks.download(zipUrl, new FileDownloadTemplateCallback(editor, dir.getPath() + ".zip", templateId, templateId));
    }

    /** A remote sticker: its file goes to the editor, downloaded first if needed. */
    public static void saveSticker(Activity activity, String id, String url, String fileType) {
        final EditorPage editor = findEditor(activity);
        if (editor == null) {
            return;
        }
        editor.stickerUrl = url;
        editor.stickerFileType = fileType;
        // The cache file name is the id plus .gif or .png by type, so the same id always maps to
        // one file.
        File file = new File(StoragePathUtil.getCacheDir(activity), "sticker/" + id + (isGif(fileType) ? ".gif" : ".png"));
        if (file.isFile()) {
            // A cache hit passes true to loadImagePath, while the download path below passes
            // false.
            editor.loadImagePath(file.getPath(), true);
            return;
        }
        // The callback holds only the application context, so a toast can still show after the
        // activity is gone.
        final Context app = activity.getApplicationContext();
        FileDownloadCallbacks.download(url, new FileDownloadCallbacks.Callback(file.getPath()) {
            @Override
            public void onResult(int code, Object result) {
                // Any status outside 200–299 is reported along with its code; for example, 404
                // shows the message followed by ": 404".
                if (code / 100 != 2) {
                    Toast.makeText(app, app.getString(R.string.f0) + ": " + code, Toast.LENGTH_SHORT).show();
                } else if (editor.getActivity() != null) {
                    editor.loadImagePath(((File) result).getPath(), false);
                }
            }

            @Override
            public void onError(IOException e) {
                Toast.makeText(app, R.string.db, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A bundled sticker (asset path): copied to the cache once, then given to the editor. */
    public static void saveSticker(Activity activity, String localPath, String id) {
        EditorPage editor = findEditor(activity);
        if (editor == null) {
            return;
        }
        File file = new File(StoragePathUtil.getCacheDir(activity), "sticker/" + new File(localPath).getName());
        if (!file.isFile()) {
            // The sticker folder may not exist yet on first use.
            file.getParentFile().mkdirs();
            try (InputStream in = BitmapLoader.open(activity, localPath); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                // A partial copy is removed, so the next call copies again instead of reusing a
                // broken file.
                file.delete();
                return;
            }
        }
        editor.loadImagePath(file.getPath(), true);
    }

    /** A picture file (named name) goes onto the editor's canvas as a sticker. */
    public static void loadImage(Activity activity, String name, String path) {
        EditorPage editor = findEditor(activity);
        if (editor != null) {
            // The bitmap is decoded synchronously on the calling thread.
            editor.addStickerBitmap(name, path, BitmapFactory.decodeFile(path));
        }
    }

    /** A font file: the editor's text stickers are drawn again in it. */
    public static void loadFont(Activity activity, String path, String name) {
        EditorPage editor = findEditor(activity);
        // A missing font file leaves the stickers unchanged.
        if (editor == null || !new File(path).isFile()) {
            return;
        }
        Typeface typeface = Typeface.createFromFile(path);
        // Only text stickers change: the typeface goes into their style, and their current text,
        // recovered from the path, is rendered again with it.
        for (StickerView sticker : editor.stickerViews) {
            if (sticker.callback instanceof EditorPage.TextStickerCallback) {
                ((EditorPage.TextStickerCallback) sticker.callback).drawable.style.typeface = typeface;
                sticker.setText(EditorPage.textFromPath(sticker.path));
            }
        }
    }
}
