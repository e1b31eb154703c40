package com.taltavik.platform;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Reads a map file line by line: StringFileReader for plain text, BinaryFileReader for the
 * compressed form.
 */
public abstract class FileReader {

    /** The next line with its line break, or null at the end. */
    public abstract String readLine() throws IOException, DataFormatException;

    public abstract void close() throws IOException;
}
