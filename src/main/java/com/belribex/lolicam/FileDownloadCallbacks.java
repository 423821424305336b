package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads whose result is delivered on the main thread. A destination ending in ".zip" is
 * unpacked into the folder of the same name without ".zip" (whole or not at all; the zip is then
 * deleted) and that folder is handed on.
 */
public final class FileDownloadCallbacks {
    private FileDownloadCallbacks() {
    }

    /** Result of one download into path. */
    public abstract static class Callback {
        final String path;

        public Callback(String path) {
            this.path = path;
        }

        /** HTTP code and, for 2xx, the downloaded File (the unpacked folder for a zip); else null. */
        public abstract void onResult(int code, Object file);

        public abstract void onError(IOException e);
    }

    public static void download(final String url, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        DownloadClient.getInstance().executor.execute(() -> {
            File file = new File(callback.path);
            try {
                int code = DownloadClient.fetch(url, file);
                File result = null;
                if (code / 100 == 2) {
                    result = file;
                    if (callback.path.endsWith(".zip")) {
                        File dir = new File(callback.path.substring(0, callback.path.length() - 4));
                        File tmp = new File(dir.getPath() + ".tmp");
                        try {
                            unzip(file, tmp);
                        } finally {
                            file.delete();
                        }
                        FileUtils.deleteDir(dir.getPath());
                        if (!tmp.renameTo(dir)) {
                            throw new IOException("cannot write " + dir);
                        }
                        result = dir;
                    }
                }
                final File r = result;
                main.post(() -> callback.onResult(code, r));
            } catch (final IOException e) {
                main.post(() -> callback.onError(e));
            }
        });
    }

    /** Unpacks zip into dir; an entry that would land outside dir fails the whole unpack. */
    static File unzip(File zip, File dir) throws IOException {
        FileUtils.deleteDir(dir.getPath());
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        o.write(buf, 0, n);
                    }
                }
            }
        }
        return dir;
    }
}
