package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import com.taltavik.debug.Debug;

import java.io.IOException;

/**
 * Static file helpers. Reads look in the shipped assets first and then in the local (writable)
 * folder; writes go to the local folder.
 */
public class LoadResources {

    /** The shipped asset when there is one, else the local file of that path. */
    public static FileHandle handle(String path) {
        FileHandle internal = Gdx.files.internal(path);
        if (internal.exists()) return internal;
        return Gdx.files.local(path);
    }

    public static boolean exists(String path) {
        return handle(path).exists();
    }

    public static boolean fileExists(String path) { return exists(path); }

    public static String readText(String path) throws IOException {
        try {
            return handle(path).readString("UTF-8");
        } catch (Exception e) {
            throw new IOException("Cannot read " + path, e);
        }
    }

    /** The whole text of the file, or "" when it cannot be read. */
    public static String readTextFile(String path) {
        try {
            return readText(path);
        } catch (IOException e) {
            Debug.logWithLevel(e.getMessage(), (short) 4);
            return "";
        }
    }

    /**
     * One pair a line, key and value split at the first comma (or, without one, the first "=")
     * and trimmed. Blank lines and lines without a separator are skipped; a missing file gives an
     * empty dictionary.
     */
    public static DictionaryKeyValue loadKeyValueFile(String path) {
        DictionaryKeyValue pairs = new DictionaryKeyValue();
        String[] lines = readTextFile(path).split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int at = line.indexOf(',');
            if (at < 0) at = line.indexOf('=');
            if (at < 0) continue;
            pairs.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
        }
        return pairs;
    }

    public static DictionaryKeyValue loadCsv(String path) { return loadKeyValueFile(path); }
    public static DictionaryKeyValue loadKeyValuePairs(String path) { return loadKeyValueFile(path); }
    public static DictionaryKeyValue loadMap(String path) { return loadKeyValueFile(path); }

    public static void writeString(String path, String text, boolean append) {
        Gdx.files.local(path).writeString(text, append, "UTF-8");
    }

    public static void saveString(String path, String text) { writeString(path, text, false); }
    public static void writeFile(String path, String text) { writeString(path, text, false); }
}
