/*
 * Serves APK files from the cache folder "apk" to other apps through content URIs whose authority
 * is the package name plus ".apk". share copies a file into that folder when it lies elsewhere and
 * returns the URI that getUri builds. openFile and query later map that URI back to the same
 * folder by the name in its last path segment. Only reads are served: files open read only, and
 * insert, delete and update throw.
 */
package mobi.ralvoto.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lends the system installer the APKs that the app downloads or finds: content://PACKAGE.apk/NAME reads
 * the file NAME of the cache folder "apk" (read only; callers grant FLAG_GRANT_READ_URI_PERMISSION).
 */
public class ApkFileProvider extends ContentProvider {
	private static final String TYPE = "application/vnd.android.package-archive";

	public static File getFolder(Context context) {
		File folder = new File(context.getCacheDir(), "apk");
		// Creates the folder on each call if it is absent, so share and openFile need no separate
		// setup step.
		folder.mkdirs();
		return folder;
	}

	public static Uri getUri(Context context, File apk) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apk")
				.appendPath(apk.getName()).build();
	}

	/** Copies an APK kept elsewhere into the folder, so that the installer can read it, and gives its URI. */
	public static Uri share(Context context, File apk) throws IOException {
		File copy = new File(getFolder(context), apk.getName());
		// When apk already lies in the folder, no copy is made and the URI points at it directly.
		if (!copy.equals(apk)) {
			InputStream in = new FileInputStream(apk);
			try {
				OutputStream out = new FileOutputStream(copy);
				try {
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Closing out, then in, in finally blocks releases both streams even when
					// reading or writing throws.
					out.close();
				}
			} finally {
				in.close();
			}
		}
		return getUri(context, copy);
	}

	private File file(Uri uri) {
		return new File(getFolder(getContext()), new File(uri.getLastPathSegment()).getName());
	}

	public boolean onCreate() {
		return true;
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is not used; the file always opens read only, and a missing file
		// throws FileNotFoundException.
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	public String getType(Uri uri) {
		return TYPE;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = file(uri);
		// Gives one row with the display name and the byte size; for a missing file, File.length
		// gives 0.
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[] {file.getName(), Long.valueOf(file.length())});
		return cursor;
	}

	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
