package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the contents of a binary file.
 * Caution:  It reads the linefeed as well; need to handle linefeeds properly.
 */
public class BinaryFileReader extends FileReader
{
	public final int bufferSize = 2048;
	public InputStream stream;
	public Inflater inflater = new Inflater ();
	public String pendingText = "";
	
	public BinaryFileReader (String filename) throws IOException
	{
		// check if it's preloaded
		if(AssetsBundleManager.preloadBundle(filename))
		{
			// A preloaded bundle returns here without opening a stream, so stream stays null.
			return;
		}
		
		stream = AssetsBundleManager.resolveFile(filename).read();
		// Skip header - 15 bytes
		byte[] skipBuffer = new byte[15];
		// The first 15 bytes are skipped before the compressed data is inflated.
		stream.read(skipBuffer);
	}
	
	

	@Override
	public String readLine () throws IOException, DataFormatException
	{
		// read till tel the occurence of line feed
		while (pendingText != null && pendingText.indexOf ('\n') == -1) {
			fillBuffer(stream);
		}
		
		// if we are at end of stream
		if(pendingText == null) {
			return null;
		}
		
		// get the line
		String line = pendingText.substring (0, pendingText.indexOf ('\n'));
		
		// update pending
		pendingText = pendingText.substring(pendingText.indexOf('\n') + 1);
		
		// return
		return line != null ? line + "\n": null;
	}
	
	public final void fillBuffer(InputStream stream) throws IOException, DataFormatException 
	{
		if(inflater.finished() == false) {
			if(inflater.needsInput()) {
				byte buffer[] = new byte[bufferSize];
				stream.read(buffer);
				inflater.setInput(buffer);
			}
			
			byte[] out = new byte[bufferSize];
			
			// Each call adds at most bufferSize (2048) decoded bytes.
			int len = inflater.inflate(out);
			
			pendingText = pendingText + new String(out, 0, len, "utf-8");
		} else {
			// After inflation ends, leftover text that is only whitespace ends the stream.
			if(pendingText.trim().equals("")) {
				pendingText = null;
			}
		}
	}
	
	@Override
	public void close() throws IOException 
	{
		// end the inflater
		try {
			// Frees the inflater's native memory. After this, the reader cannot inflate any more
			// data.
			inflater.end();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// close the file
		if(stream != null)
			stream.close();
	}
}
