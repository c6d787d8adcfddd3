package com.brineren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone's media store, which the host asks to scan a file:// camera output (the app targets
 * API 22): the file gets a content:// name, and the camera writes the file that name stands for;
 * answerCamera plays the camera.
 */
public class MediaStand extends ContentProvider {
	private static final List<File> files = new ArrayList<>();

	public static void install() {
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
	}

	public static File fileOf(Uri uri) {
		return files.get((int) ContentUris.parseId(uri) - 1);
	}

	/**
	 * Taps the screen's photo row and, in the tip that shows, its picture (拍照): the camera answers
	 * with a picture of that colour.
	 */
	public static void takePhoto(Activity screen, int row, Color colour) throws Exception {
		AppDriver.click(screen, row);
		AppDriver.dialog().findViewById(R.id.ttp).performClick();
		answerCamera(screen, colour);
	}

	/** Answers the camera the activity opened: a picture written where the app asked, then RESULT_OK. */
	public static void answerCamera(Activity a, Color colour) throws Exception {
		AppDriver.idle();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no camera opened", req);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
		assertEquals(req.intent, shadowOf(AppDriver.app()).getNextStartedActivity());
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = "file".equals(out.getScheme()) ? new File(out.getPath()) : fileOf(out);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 64, 40);
		g.dispose();
		ImageIO.write(img, "jpg", f);
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
		AppDriver.idle();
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
