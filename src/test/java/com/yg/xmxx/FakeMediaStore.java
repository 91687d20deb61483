/*
 * Answers media-store queries with one row, _id 7 and _data taken from the first selection
 * argument, and records each update for tests to read, reporting one row changed.
 */
package com.yg.xmxx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Host stand-in for the phone's media store: every file has one audio record, id 7; the last
 * update is kept.
 */
public class FakeMediaStore extends ContentProvider {
	/**
	 * Static and never cleared here, so it holds the latest update made in any test.
	 */
	static ContentValues updated;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
		cursor.addRow(new Object[] { 7, args[0] });
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Last write wins; earlier values are dropped.
		updated = values;
		return 1;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
