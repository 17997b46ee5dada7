package com.wh.chvoxlib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Engine resources shipped as assets.
 */
public class AIEngineHelper {

    /**
     * Copies the asset to the app's files folder unless it is there already (or overwrite is set) and returns
     * the copy's path; null when the asset cannot be read.
     */
    public static String extractResourceOnce(Context context, String name, boolean overwrite) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists() && !overwrite) {
            return file.getPath();
        }
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
