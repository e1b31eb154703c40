package com.taltavik.ext_gamemanager.assetbundles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips every file under folderPath into zipFileName, storing paths relative to folderPath.
 */
class ZipUtils {
    public String zipFileName = "Folder.zip"; // Name of the zip file
    public String folderPath = "D:\\Reports"; // Folder to zip
    public List entries = new ArrayList<>(); // List to store relative file paths

    // Constructor to set folder path and zip file name
    public ZipUtils(String folderPath, String zipFileName) {
        this.folderPath = folderPath;
        this.zipFileName = zipFileName;
    }

    // Check if the given file path contains any excluded bundle names
    public static boolean isExcludedPath(String filePath) {
        if (AssetsBundleManager.bundleFileNames == null) return false;
        for (int i = 0; i < AssetsBundleManager.bundleFileNames.length; i++) {
            if (filePath.replace("\\", "/").contains(AssetsBundleManager.bundleFileNames[i].replace("//", "\\"))) {
                return true;
            }
        }
        return false;
    }

    // Start the zipping process
    public void zipFolder() {
        // Collection must finish before writing, because writeZip only iterates the entries
        // gathered here.
        File folderTozip = new File(folderPath);
        collectFiles(folderTozip);
        writeZip(zipFileName);
    }

    // Recursively collect files (not folders), excluding listed paths
    public void collectFiles(File folder) {
        if (folder.isFile() && !isExcludedPath(folder.getPath())) {
            String relativePath = (folder.toString());
            entries.add(getRelativePath(relativePath));

        }

        if (folder.isDirectory()) {
            String children[] = folder.list();
            for (String fileName : children) {
                collectFiles(new File(folder, fileName));
            }
        }
    }

    // Remove base folder path to get relative path
    public final String getRelativePath(String absolutePath) {
        return absolutePath.substring(folderPath.length() + 1, absolutePath.length());
    }

    // Write collected files to a zip file
    public void writeZip(String zipFileName) {
        // File contents are copied in 1 KB chunks.
        byte[] buf = new byte[1024];
        File folderToZip = new File(folderPath);
        String folderName = folderToZip.getName();

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (Object entryObj : entries) {
                String entry = (String) entryObj;
                zos.putNextEntry(new ZipEntry(entry)); // Add entry to zip
                FileInputStream in = null;
                try {
                    in = new FileInputStream(folderPath + File.separator + entry);
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        zos.write(buf, 0, len); // Write file data
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            zos.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
