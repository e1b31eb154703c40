/*
 * Loads the frames of a sprite sheet, described by a .sprites text file beside a .png, and frees
 * them again. loadFrames reads the sheet image once, cuts a sub-bitmap per entry, and gives every
 * frame the same sheet Bitmap along with its trim values. The dispose methods free each frame's
 * image and its sheet, then clear that sheet from every frame referring to it, so each sheet is
 * disposed once.
 */
package com.taltavik.platform;

import java.io.IOException;

public class SpriteFrame
{
	public Bitmap	image;
	public Bitmap	sheet;
	/**
	 * The trim values come from the fx, fy, fw and fh attributes.
	 */
	public int trimX = 0;
	public int trimY = 0;
	public int trimWidth = 0;
	public int trimHeight	= 0;

	/**
	 * With three frames on one sheet, the first frame disposes the sheet and clearSheet nulls it
	 * in all three, so the other two skip it. Every element must be a SpriteFrame.
	 */
	public static void disposeFrames(Object[] frames)
	{
		int size = frames.length;
		for(int i=0;i<size;i++)
		{
			SpriteFrame frame = (SpriteFrame)frames[i];
			if(frame.image!=null)
			{
				frame.image.dispose();
				frame.image = null;
			}
			if(frame.sheet!=null)
			{
				frame.sheet.dispose();
				clearSheet(frames, frame.sheet);
			}
		}
	}
	/**
	 * Like disposeFrames, but a disposed sheet is cleared in every group, so groups sharing a
	 * sheet free it once.
	 */
	public static void disposeFrameGroups(Object[][] framesGroup)
	{
		for(Object[] frames:framesGroup){
			int size = frames.length;
			for(int i=0;i<size;i++)
			{
				SpriteFrame frame = (SpriteFrame)frames[i];
				if(frame.image!=null)
				{
					frame.image.dispose();
					frame.image = null;
				}
				if(frame.sheet!=null)
				{
					Bitmap sheet = frame.sheet;
					sheet.dispose();
					for(Object[] other:framesGroup) clearSheet(other, sheet);
				}
			}
		}
	}
	private static void clearSheet(Object[] frames, Bitmap sheet)
	{
		for(Object f:frames)
		{
			if(((SpriteFrame)f).sheet==sheet)((SpriteFrame)f).sheet = null;
		}
	}
	/**
	 * Returns the same frame objects in reverse order, not copies.
	 */
	public static SpriteFrame[] loadReversed(String path) throws IOException
	{
		SpriteFrame[] frames = SpriteFrame.loadFrames(path);
		SpriteFrame[] reversedFrames = new SpriteFrame[frames.length];

		for(int i=0;i<frames.length;i++)
		{
			reversedFrames[i] = frames[frames.length-1-i];
		}
		return reversedFrames;
	}
	public static SpriteFrame[] loadFrames(String path) throws IOException
	{
		// A trailing slash is dropped, so "anim/walk/" reads anim/walk.sprites and anim/walk.png.
		if(path.endsWith("/"))
		{
			path = path.substring(0,path.length()-1);
		}
		String text = LoadResources.readText(path+".sprites");
		int indexOfStart = -1;
		int spriteCount = 0;
		// A first pass counts "<spr" occurrences to size the array.
		do
		{
			indexOfStart = text.indexOf("<spr",indexOfStart+1);
			if(indexOfStart==-1)break;
			spriteCount++;
		} while(true);
		SpriteFrame[] frames = new SpriteFrame[spriteCount];
		indexOfStart = -1;
		Bitmap image = new Bitmap(path+".png");
		for(int i=0;i<spriteCount;i++)
		{
			frames[i] = new SpriteFrame();
			frames[i].sheet = image;

			// Each attribute is searched forward from the previous one, so an entry must list
			// name, x, y, w, h, fx, fy, fw, fh in that order; the offsets 6, 3 and 4 skip the
			// matched text including its opening quote.
			indexOfStart = text.indexOf("<spr",indexOfStart+1);
			indexOfStart = text.indexOf("name=\"",indexOfStart)+6;
			String fileName = text.substring(indexOfStart,text.indexOf("\"",indexOfStart));

			indexOfStart	= text.indexOf("x=\"",indexOfStart)+3;
			int	x		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));
			indexOfStart	= text.indexOf("y=\"",indexOfStart)+3;
			int	y		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));
			indexOfStart	= text.indexOf("w=\"",indexOfStart)+3;
			int	w		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));
			indexOfStart	= text.indexOf("h=\"",indexOfStart)+3;
			int	h		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));

			indexOfStart	= text.indexOf("fx=\"",indexOfStart)+4;
			frames[i].trimX		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));
			indexOfStart	= text.indexOf("fy=\"",indexOfStart)+4;
			frames[i].trimY		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));
			indexOfStart	= text.indexOf("fw=\"",indexOfStart)+4;
			frames[i].trimWidth		= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));
			indexOfStart	= text.indexOf("fh=\"",indexOfStart)+4;
			frames[i].trimHeight	= Integer.parseInt(text.substring(indexOfStart, text.indexOf("\"",indexOfStart)));

			// The entry name is appended to the image path after a "/".
			frames[i].image	= Bitmap.createSubBitmap(image, x, y, w, h);
			frames[i].image.path = frames[i].image.path+"/"+fileName;
		}

		return frames;
	}


}
