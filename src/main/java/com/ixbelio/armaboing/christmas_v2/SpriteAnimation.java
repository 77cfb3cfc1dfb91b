/*
 * Loads every frame of an animated sprite from assets into memory, optionally mirrored
 * horizontally or vertically, and returns frames by index. The constructor records the path parts
 * and flip signs and then loads all frames at once.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class SpriteAnimation
{
	public int witdh;
	public int height;
	public int frameNumber;

	/**
	 * Scale factors used for the flip: 1 keeps an axis as it is and -1 mirrors it.
	 */
	private Float flipX;
	private Float flipY;	

	private Bitmap[] Frame;
	private String directory;
	private String fileName;
	private String fileExtension;
	
	public SpriteAnimation(AssetManager mAssetManager, String directory, String fileName, String fileExtension, boolean flipX, boolean flipY) 
	{	
		this.directory = directory;
		this.fileName = fileName;
		this.fileExtension = fileExtension;	
		
		this.flipX = 1F;
		this.flipY = 1F;
		
		if (flipX) this.flipX = -1F;
		if (flipY) this.flipY = -1F;	

		loadSprite(mAssetManager);
	}

	public Bitmap getFrame(int FrameNumber)
	{
		// Valid indexes run from 0 to frameNumber - 1.
		return Frame[FrameNumber];
	}

	private void loadSprite(AssetManager mAssetManager)
	{
		try 
		{		
			String assetPath = directory + "/animated-sprite/" + fileName;
			String [] FileList = mAssetManager.list(assetPath);
			
			// The frame count is the number of entries in the folder, and the frames must be named
			// with 1-based suffixes, for example elf/elf-1.png through elf/elf-N.png.
			frameNumber = FileList.length;
			Frame = new Bitmap[frameNumber];

			int Counter = 1;
			while (Counter <= frameNumber)
			{
				String currentFileName = assetPath + "/" + fileName + "-" + Counter + "." + fileExtension;
				InputStream mFrameStream = mAssetManager.open(currentFileName);
				Bitmap mBitmap = BitmapFactory.decodeStream(mFrameStream);
				mFrameStream.close();
				
				Matrix matrix = new Matrix();
				matrix.preScale(flipX, flipY);
				Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
				// Width and height end up holding the size of the last frame loaded.
				witdh = rotatedBitmap.getWidth();
				height = rotatedBitmap.getHeight();
				
				Frame [Counter-1] = rotatedBitmap;
				
				Counter++;
			}	
		} 		
		catch (IOException e)
		{
			Log.e("SpriteAnimation", "Erreur ‡ la rÈcupÈration de l'asset " + fileName + " " + e.toString());
		}
	}
}
