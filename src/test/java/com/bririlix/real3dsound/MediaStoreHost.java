/*
 * A content provider that keeps every inserted row and answers every query with the same single
 * ringtone row, so tests can check what the app wrote and give it something to list.
 */
package com.bririlix.real3dsound;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store as a legacy app (targetSdkVersion 22) sees it: it takes the rows the app
 * inserts, file path included, and lists one built-in ringtone. Robolectric's own fake applies the
 * scoped-storage rules of newer targets.
 */
public class MediaStoreHost extends ContentProvider {

	/**
	 * Every inserted ContentValues, in call order; nothing ever removes an entry, so the list only
	 * grows during a test.
	 */
	final List<ContentValues> inserted = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		inserted.add(values);
		// The new row's id is the list size after adding, so the first insert gives uri/1 and the
		// second uri/2.
		return ContentUris.withAppendedId(uri, inserted.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection, arguments and order are all ignored, so every query returns one
		// row: id 1, title Ring, and the internal audio content uri as text.
		MatrixCursor ringtones = new MatrixCursor(new String[] { "_id", "title", "uri" });
		ringtones.addRow(new Object[] { 1, "Ring", MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() });
		return ringtones;
	}

	@Override
	public String getType(Uri uri) {
		return "audio/mp3";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates and deletes change nothing and report zero rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
