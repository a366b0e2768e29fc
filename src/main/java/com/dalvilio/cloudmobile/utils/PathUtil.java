/*
 * Turns a Uri into a readable file path by its scheme. A file Uri returns its own path. A content
 * Uri is named by getDisplayName, falling back to the last path segment, and is streamed into an
 * attachments folder under the cache directory. Any other scheme, a missing name or any failure
 * yields null, so callers must treat null as having no file.
 */
package com.dalvilio.cloudmobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document's Uri into a file path the uploads can read: a file Uri gives its own
 * path; a content Uri is copied into the app's cache under its display name.
 */
public final class PathUtil {

    private PathUtil() {
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = getDisplayName(context, uri);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // The attachments folder is created on demand; if it is neither present nor creatable, the
        // method returns null.
        File dir = new File(context.getCacheDir(), "attachments");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // new File(name).getName() keeps only the last path component, so a display name "a/b.pdf"
        // is written as attachments/b.pdf; a later copy with the same name truncates and replaces
        // the earlier one.
        File file = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null for some providers, and that is treated as failure.
            if (in == null) {
                return null;
            }
            // Copies in 8192-byte chunks; read may fill less than the buffer and returns -1 at end
            // of stream, hence write(buffer, 0, read).
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        return file.getPath();
    }

    /**
     * Asks the provider for the DISPLAY_NAME column only; returns null when the cursor is null or
     * empty, or when the query throws.
     */
    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
