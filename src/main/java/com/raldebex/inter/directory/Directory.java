/*
 * Holds a fixed array of seven entries, each pairing a string resource with a drawable, and
 * exposes its size, one entry by index, or the whole array.
 */
package com.raldebex.inter.directory;

import com.raldebex.inter.R;

public class Directory {

	private static DirectoryEntry[] mEntries = {
		new DirectoryEntry(R.string.News, R.drawable.rss_feed),
		new DirectoryEntry(R.string.Videos, R.drawable.play5),
		new DirectoryEntry(R.string.Rank, R.drawable.note_accept),
		new DirectoryEntry(R.string.Fixtures, R.drawable.calendar),
		new DirectoryEntry(R.string.Poll, R.drawable.user_comment),
		new DirectoryEntry(R.string.Twitter, R.drawable.world_globe),
		new DirectoryEntry(R.string.Community, R.drawable.users)
	};
	
	public static int getEntryCount()
	{
		return mEntries.length;
	}
	
	public static DirectoryEntry getEntry(int index)
	{
		// index must be 0 to 6; anything else throws ArrayIndexOutOfBoundsException.
		return mEntries[index];
	}
	
	public static DirectoryEntry[] getEntries()
	{
		// Returns the shared array itself, so a caller writing into it changes what getEntry
		// returns.
		return mEntries;
	}
}
