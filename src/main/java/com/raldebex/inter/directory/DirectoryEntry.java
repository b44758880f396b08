/*
 * Pairs a string resource id with an image resource id, and resolves the image through a given
 * Resources object as either a Drawable or a decoded Bitmap.
 */
package com.raldebex.inter.directory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class DirectoryEntry {

	private int stringID;
	private int imgID;
	    
	public DirectoryEntry(int stringID, int imgID)
	{
		this.stringID = stringID;
		this.imgID = imgID;
	}
	
	public int getStringID()
	{
		return stringID;
	}
	
	public int getImgID()
	{
		return imgID;
	}
	
	public Drawable getDrawable(Resources res)
	{
		return res.getDrawable(imgID);
	}
	
	public Bitmap getBitmap(Resources res)
	{
		// Decodes anew on each call; nothing is cached.
		return BitmapFactory.decodeResource(res, imgID);
	}
}
