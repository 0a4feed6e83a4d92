/*
 * Serves read-only file descriptors for content URIs that start with a fixed authority prefix, and
 * rejects every other provider operation with UnsupportedOperationException. constructUri builds
 * URIs that this provider will capture. openAssetFile first looks for the URI path among the app's
 * bundled assets. If the asset cannot be opened, it falls back to the base ContentProvider
 * implementation, which goes through openFile and opens the same path as an ordinary file.
 */
package com.norvavel.music.fm.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalFileContentProvider extends ContentProvider {
	/** Prefix of the URIs served by this provider */
	private static final String URI_PREFIX = "content://com.norvavel.fm.webview2";

	/**
	 * Construct a Uri that will be captured by this content provider.
	 * 
	 * @param path
	 *            A path under this content provider's root
	 */
	public static String constructUri(String path) {
		// Only relative strings get the prefix, and they should start with a slash because the
		// prefix has none at its end: "/a.html" becomes the prefix plus "/a.html". A string that
		// already has a scheme is returned unchanged.
		if (!Uri.parse(path).isAbsolute()) {
			return URI_PREFIX + path;
		}
		return path;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public boolean onCreate() {
		// There is no setup to do, so returning true reports the provider as ready at once.
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		AssetManager am = getContext().getAssets();
		// AssetManager paths are relative to the assets root, so the leading slash is dropped:
		// "/www/a.html" is looked up as "www/a.html".
		String path = uri.getPath().substring(1);
		Log.e("path:", path);
		try {
			return am.openFd(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is reached only when openFd threw an IOException.
		return super.openAssetFile(uri, mode);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The whole URI path is treated as a filesystem path, and the file is always opened
		// read-only whatever mode is requested.
		return ParcelFileDescriptor.open(new File(uri.getPath()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}
}
