package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one asset bundle to a file, blocking the calling thread. It stops early when it is
 * deactivated or every download is cancelled; a partial file is then left for the checksum test
 * of the caller to reject.
 */
public class FileDownloader {
    /** Set to stop every running download. */
    public static volatile boolean cancelRequested;
    public int maxConnections;
    /** 3 for a download the player waits for, 1 for one in the background. */
    public int priority = 1;
    public volatile boolean active = true;
    public volatile boolean onBackground;
    public String bundleName;

    public FileDownloader(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOnBackground(String bundleName, boolean onBackground) {
        this.onBackground = onBackground;
        if (!onBackground) priority = 3;
    }

    public void download(String bundleName, String url, FileHandle destination, long fileSize, boolean onBackground) {
        this.bundleName = bundleName;
        this.onBackground = onBackground;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = destination.write(false);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while (active && !cancelRequested && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
