/*
 * Stand-in for the device's media provider (MediaStore, a device part that Robolectric lacks), as
 * far as the system uses it when an app of an older target hands the camera a file to write to:
 * the system has the file scanned first (MediaStore.scanFile). This provider answers the scan
 * with the file's own Uri, so the camera is handed the file that the app named. Device.up()
 * registers it for the media authority.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        // The file's path comes as the argument (or, in older releases, as a Uri in the extras).
        Uri file = arg != null ? Uri.fromFile(new File(arg)) : (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, file);
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
