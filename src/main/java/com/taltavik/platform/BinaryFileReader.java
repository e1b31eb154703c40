/*
 * Reads UTF-8 text lines out of a zlib-compressed file opened through AssetsBundleManager, after
 * skipping a 15-byte header. readLine calls fillBuffer until pendingText holds a line feed, then
 * returns that line with its '\n'. pendingText carries decoded text not yet returned, and
 * pendingBytes carries the tail of a UTF-8 character split across inflate calls.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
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
	private byte[] pendingBytes = new byte[0];
	
	public BinaryFileReader (String filename) throws IOException
	{
		// check if it's preloaded
		if(AssetsBundleManager.preloadBundle(filename))
		{
			// A preloaded bundle returns here with stream left null.
			return;
		}
		
		stream = AssetsBundleManager.resolveFile(filename).read();
		// Skip header - 15 bytes
		byte[] skipBuffer = new byte[15];
		// Header bytes are read and discarded so the inflater starts at the compressed data.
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
				int read = stream.read(buffer);
				// Input running out before the inflater reports finished means the compressed data
				// was cut short.
				if (read == -1) {
					throw new DataFormatException("Unexpected end of compressed data");
				}
				inflater.setInput(buffer, 0, read);
			}
			
			byte[] out = new byte[bufferSize];
			
			int len = inflater.inflate(out);
			
			byte[] bytes = new byte[pendingBytes.length + len];
			System.arraycopy(pendingBytes, 0, bytes, 0, pendingBytes.length);
			System.arraycopy(out, 0, bytes, pendingBytes.length, len);
			// Only whole characters are decoded; the leftover bytes wait in pendingBytes for the
			// next inflate.
			int complete = completeUtf8Length(bytes);
			pendingText = pendingText + new String(bytes, 0, complete, "utf-8");
			pendingBytes = Arrays.copyOfRange(bytes, complete, bytes.length);
		} else {
			// Once decompression is done, text that is only whitespace becomes null and ends
			// reading; otherwise a newline is added so readLine can return a last line that had
			// none.
			if(pendingText.trim().equals("")) {
				pendingText = null;
			} else {
				pendingText = pendingText + "\n";
			}
		}
	}
	
	private static int completeUtf8Length(byte[] bytes)
	{
		int i = bytes.length - 1;
		// Steps back over at most three continuation bytes (10xxxxxx) to the lead byte, whose high
		// bits give the character length. Example: bytes ending in E2 82 need 3 bytes for E2 but
		// have 2, so the cut falls before E2 and both bytes are carried over.
		while (i >= 0 && i > bytes.length - 4 && (bytes[i] & 0xC0) == 0x80) {
			i--;
		}
		if (i < 0) {
			return bytes.length;
		}
		int b = bytes[i] & 0xFF;
		int need = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
		return bytes.length - i < need ? i : bytes.length;
	}
	
	@Override
	public void close() throws IOException 
	{
		// end the inflater
		try {
			inflater.end();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// close the file
		if(stream != null)
			stream.close();
	}
}
