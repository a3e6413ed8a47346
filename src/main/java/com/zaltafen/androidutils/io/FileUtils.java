package com.zaltafen.androidutils.io;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zaltafen.androidutils.async.ApplicationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Writes the bitmap as a PNG to external storage under dir, in the background. The file is
     * named after name ("image" when it has no usable characters), with "-1", "-2"... added to keep
     * earlier saves. The listener gets the file's Uri, or null when it couldn't be written.
     */
    public static void saveBitmap(final Bitmap bitmap, final String dir, final String name,
                                  final ApplicationListener<Uri> listener) {
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                File folder = new File(Environment.getExternalStorageDirectory(), dir);
                String base = name == null ? "" : name.replaceAll("[^\\w .-]", "_").trim();
                if (base.length() == 0)
                    base = "image";
                File file = new File(folder, base + ".png");
                for (int i = 1; file.exists(); i++)
                    file = new File(folder, base + "-" + i + ".png");
                OutputStream out = null;
                try {
                    folder.mkdirs();
                    out = new FileOutputStream(file);
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                        throw new IOException("PNG not written");
                    out.close();
                    return Uri.fromFile(file);
                } catch (IOException e) {
                    Log.e(TAG, "Can't save " + file, e);
                    if (out != null) {
                        try { out.close(); } catch (IOException ignored) {}
                        file.delete();
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                listener.onActionPerformed(uri);
            }
        }.execute();
    }
}
