package com.brineren;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's media store, which the host asks to scan a file:// camera output (the app targets
 * API 22): the file gets a content:// name, and the camera writes the file that name stands for.
 */
public class MediaStand extends ContentProvider {
	private static final List<File> files = new ArrayList<>();

	public static void install() {
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
	}

	public static File fileOf(Uri uri) {
		return files.get((int) ContentUris.parseId(uri) - 1);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		files.add(new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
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
