package com.yg.xmxx;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Host stand-in (Robolectric, not the app): a download query answers a cursor that walks its rows
 * as the phone's does, which Robolectric's own cursor cannot.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadQuery extends ShadowDownloadManager {
	/**
	 * Only these three columns are copied. A query for any other column finds none.
	 */
	private static final String[] COLUMNS = { DownloadManager.COLUMN_STATUS,
			DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES };

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		Cursor found = super.query(query);
		MatrixCursor rows = new MatrixCursor(COLUMNS);
		// Every row of Robolectric's cursor is copied into a MatrixCursor, whose moveToFirst and
		// moveToNext walk the rows.
		for (boolean more = found.moveToFirst(); more; more = found.moveToNext()) {
			rows.addRow(new Object[] { found.getInt(found.getColumnIndex(COLUMNS[0])),
					found.getLong(found.getColumnIndex(COLUMNS[1])), found.getLong(found.getColumnIndex(COLUMNS[2])) });
		}
		// Closed here because the rows were already copied.
		found.close();
		return rows;
	}
}
