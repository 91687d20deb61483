/*
 * Keeps a file name when, lower-cased, it ends in any of the listed audio extensions.
 */
package com.yg.xmxx.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Keeps the audio files of a folder.
 */
public class MusicFilter implements FilenameFilter {
	private static final String[] EXTENSIONS = { ".mp3", ".wav", ".amr", ".mid", ".ogg", ".m4a", ".aac" };

	@Override
	public boolean accept(File dir, String name) {
		// Locale.US keeps the case fold fixed, so "A.MP3" matches ".mp3" under any device locale.
		String lower = name.toLowerCase(Locale.US);
		for (String ext : EXTENSIONS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
