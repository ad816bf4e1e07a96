package com.fendatro.android.smartretail.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * The files the app writes to the device's Documents/SmartRetail folder: the EPCs the reading
 * screens save as they read them, and the read logs sent by mail.
 */
public class FileHelper {
    private static final String APP_FOLDER = "SmartRetail";
    private static final String EPCS_FOLDER = "epcs";
    private static final String LOGS_FOLDER = "logs";

    /**
     * An existing destination is overwritten. On a read or write error the failure is only logged,
     * and the destination may be left partly written.
     */
    public static void copyFile(File source, File destination) {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Logger.getLogger(FileHelper.class.getName()).severe(e.toString());
        }
    }

    /**
     * Adds the EPC as a line of the day's file of the screen (e.g. Picking_20240131.txt).
     */
    public static synchronized void saveEpcInTxt(String screenName, String epc) {
        // A new file starts each day. The date comes from the device's time zone, and Locale.US
        // keeps its digits ASCII.
        File folder = getFolder(EPCS_FOLDER);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Append mode keeps the EPCs already saved today. The method is synchronized with the
        // deletion, so an append cannot interleave with another append or run while the files are
        // being deleted.
        try (Writer writer = new FileWriter(new File(folder, screenName + "_" + day + ".txt"), true)) {
            writer.write(epc);
            writer.write(System.lineSeparator());
        } catch (IOException e) {
            // The EPC is lost if the write fails; only the error is logged.
            Logger.getLogger(FileHelper.class.getName()).severe(e.toString());
        }
    }

    /**
     * Deletes every file of saved EPCs.
     */
    public static synchronized void deleteSavingEpcsInTxt() {
        File[] files = getFolder(EPCS_FOLDER).listFiles();
        // listFiles() gives null when the folder cannot be listed; there is then nothing to
        // delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Writes the log to a new .csv file and offers to send it by mail with the subject.
     */
    public static void saveReadLogAndSendByEmail(Context context, String data, String subject) {
        // The name has one-second precision, so a second log within the same second overwrites the
        // first.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(getFolder(LOGS_FOLDER), "read_log_" + timestamp + ".csv");
        try (Writer writer = new FileWriter(file)) {
            writer.write(data);
        } catch (IOException e) {
            Logger.getLogger(FileHelper.class.getName()).severe(e.toString());
            // No mail is offered for a log that failed to write.
            return;
        }
        Intent mailIntent = MailHelper.getMailIntent(context, subject, file);
        // The chooser lets the user pick the mail app and shows the subject as its title.
        context.startActivity(Intent.createChooser(mailIntent, subject));
    }

    private static File getFolder(String name) {
        // Documents on shared storage, under the FileProvider's external-path root (on a device the
        // public Documents directory is this same folder)
        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOCUMENTS + File.separator + APP_FOLDER + File.separator + name);
        if (!folder.exists()) {
            // mkdirs also creates the missing SmartRetail and Documents parents.
            folder.mkdirs();
        }
        return folder;
    }
}
