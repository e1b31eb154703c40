/*
 * Compresses and decompresses whole byte arrays with GZIP in memory, turning IOException into
 * UncheckedIOException.
 */
package com.taltavik.RIRecorder.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of recorder chunks.
 */
public class GzipUtils {

    public static byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            // close must come before toByteArray, since it writes the last compressed data and the
            // GZIP trailer; reading earlier would give cut-short bytes.
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static byte[] decompress(byte[] data) {
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            // Reads to the end of the stream, so data that is not valid GZIP fails here and
            // surfaces as UncheckedIOException.
            byte[] result = gzip.readAllBytes();
            gzip.close();
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
