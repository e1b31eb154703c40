/*
 * Static registry of atlases and bitmaps, collected while enabled, so that disposeAll can free
 * them in one sweep. disposeAll runs Bitmap.disposeAtlases first and then disposes pixmaps,
 * atlases and bitmaps in that order. It skips any atlas or texture that ResourceCacher still
 * holds, and it clears each list so that a later call does not dispose the same objects again.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ResourceCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Class to avoid lost references of resources that need to be disposed.
 */
public class ListsToDisposeLists {

	/**
	 * When false, addAtlas and addBitmap ignore their arguments; disposeAll still runs over
	 * whatever was already collected.
	 */
	public static boolean enabled;
	
	/**
	 * List of Bitmaps to dispose
	 */
	public static ArrayList bitmaps;
	/**
	 * List of TextureAtlas to dispose
	 */
	public static ArrayList atlases;

	/**
	 * Dictionary to trace name of atlases (for sake of debug)
	 */
	public static DictionaryKeyValue atlasNames;
	
	/**
	 * List of Pixmaps to dispose
	 */
	public static ArrayList pixmaps;

	public static void addAtlas(TextureAtlas atlas, String atlasName){
		if(!enabled) return;
		// The list and the name map are created together, so atlasNames is non-null whenever
		// atlases is.
		if (atlases == null) {
			atlases = new ArrayList();
			atlasNames = new DictionaryKeyValue();
		}
		atlases.add(atlas);
		atlasNames.put(atlas, atlasName);
	}
	
	public static void addBitmap(Bitmap b){
		if(!enabled) return;
		if (bitmaps == null) {
			bitmaps = new ArrayList();
		}
		bitmaps.add(b);
	}
	
	public static void disposeAll(){
		try {
			Bitmap.disposeAtlases();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pixmaps != null) {
			for (int i = 0; i < pixmaps.size(); i++) {
				// Each disposal has its own try block, so one failing resource does not stop the
				// rest; failures are printed only with verbose logging.
				try {
					((Pixmap) pixmaps.get(i)).dispose();
				} catch (Exception e) {

					if (Game.isVerboseLogging) e.printStackTrace();
				}
			}
			pixmaps.clear();
		}

		if (atlases != null) {
			for (int i = 0; i < atlases.size(); i++) {
				try {
					TextureAtlas t = (TextureAtlas) atlases.get(i);

					if (t != null) {
						if(!ResourceCacher.containsAtlas(t)){
							Debug.log("disposing2: " + t + atlasNames.get(t));
							t.dispose();
						}
					}
				} catch (Exception e) {
					if (Game.isVerboseLogging) e.printStackTrace();
				}
			}
			atlases.clear();
			atlasNames.clear();

		}

		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				try {
					Bitmap t = (Bitmap) bitmaps.get(i);
					if (t != null) {
						if(!ResourceCacher.containsTexture(t.texture)) {
							Debug.log("disposing3: " + t);
							t.dispose();
						}
					}
				} catch (Exception e) {
					if (Game.isVerboseLogging) e.printStackTrace();
				}
			}
			bitmaps.clear();
		}
	}
}
