/*
 * Reads text lines from a file resolved through AssetsBundleManager, giving each line back with
 * its newline.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader
{
	public boolean closed = false;
	public BufferedReader reader;

	public StringFileReader(String path)
	{
		// When preloadBundle returns true no reader is opened and reader stays null, which close
		// allows for.
		if(AssetsBundleManager.preloadBundle(path)){
			return;
		}
		reader = new BufferedReader(AssetsBundleManager.resolveFile(path).reader());

	}

	@Override
	public void close() throws IOException
	{
		if(reader!=null) reader.close();
	}

	@Override
	public String readLine() throws IOException
	{
		String line = reader.readLine();
		// BufferedReader strips line ends, so "\n" is added back; the null at end of input passes
		// through.
		if(line!=null) line += "\n";
		return line;
	}

}
