package com.yg.xmxx.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.yg.xmxx.Constants;

/**
 * Writes the media store flags for an audio file and makes it a system default tone.
 */
public class SetVoice {

	// set a music file as ringtone, notification or alarm tone
	// type 0:ringtone, 1:notification tone, 2:alarm tone, 3:all of them
	public final static void setVoice(Context context, String path, int type) {
		ContentValues cv = new ContentValues();
		// The content URI depends on where the path lies, such as internal or external storage.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		// Look up the media record of the file by its path.
		Cursor cursor = context.getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { path },
				null);
		// Files with no media record are left untouched; the query result is assumed to be
		// non-null.
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			// Column 0 is taken as the record id; the query asks for all columns, so this rests on
			// the provider's column order.
			String _id = cursor.getString(0);
			// Any type outside 0 to 3 leaves the values empty and sets no default.
			switch (type) {
			case Constants.RING_TYPE_RINGTONE:
				// Indicates that the music file is used as a ringtone
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				// Indicates that the music file used as a notice
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				// Indicates that the music file is used as an alarm
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				// Indicates that the music file is used as music, rather than
				// rings
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;

			case Constants.RING_TYPE_NOTIFICATION:
				// Indicates that the music file is used as a ringtone
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				// Indicates that the music file used as a notice
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				// Indicates that the music file is used as an alarm
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				// Indicates that the music file is used as music, rather than
				// rings
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;

			case Constants.RING_TYPE_ALARM:
				// Indicates that the music file is used as a ringtone
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				// Indicates that the music file used as a notice
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				// Indicates that the music file is used as an alarm
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				// Indicates that the music file is used as music, rather than
				// rings
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;

			// Type 3 marks the file for all three tone kinds and stops it being listed as music.
			case Constants.RING_TYPE_ALL:
				// Indicates that the music file is used as a ringtone
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				// Indicates that the music file used as a notice
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				// Indicates that the music file is used as an alarm
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				// Indicates that the music file is used as music, rather than
				// rings
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			}
			// The row is selected by file path again, so every record for that path gets the
			// flags.
			context.getContentResolver().update(uri, cv,
					MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			// Make the updated record the default tone of the chosen type
			Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
			switch (type) {
			case Constants.RING_TYPE_RINGTONE:
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				break;
			case Constants.RING_TYPE_NOTIFICATION:
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				break;
			case Constants.RING_TYPE_ALARM:
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
				break;
			// The three defaults are set one by one, since each setting takes a single type.
			case Constants.RING_TYPE_ALL:
				RingtoneManager
						.setActualDefaultRingtoneUri(context,
								RingtoneManager.TYPE_RINGTONE, newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
				break;
			}
		}
		cursor.close();
	}
}
