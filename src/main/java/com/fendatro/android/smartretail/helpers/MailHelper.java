package com.fendatro.android.smartretail.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the intents that hand a file to a mail app.
 */
public class MailHelper {

    /**
     * An ACTION_SEND intent with the subject and the file attached, shared through the app's
     * FileProvider so the mail app may read it.
     */
    public static Intent getMailIntent(Context context, String subject, File file) {
        // The authority must match the FileProvider declared by the app. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String type = context.getContentResolver().getType(uri);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // When the provider cannot name the file's type, a generic binary type still lets mail
        // apps accept the attachment.
        intent.setType(type != null ? type : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
