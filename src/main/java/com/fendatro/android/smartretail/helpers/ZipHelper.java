/*
 * Copies each regular file of the array into a new zip at the given path, one entry per file under
 * its bare name, through a reused 8 KB buffer; any I/O error is logged and ends the packing.
 */
package com.fendatro.android.smartretail.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive.
 */
public class ZipHelper {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes the files, each under its own name, into a new archive at zipFile.
     */
    public static void zip(File[] files, String zipFile) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Directories and missing paths get no entry.
                if (!file.isFile()) {
                    continue;
                }
                // Entries take only the file name, so same-named files from two folders make this
                // throw a duplicate-entry ZipException, which is logged.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Logger.getLogger(ZipHelper.class.getName()).severe(e.toString());
        }
    }
}
