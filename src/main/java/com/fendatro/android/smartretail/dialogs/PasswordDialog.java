package com.fendatro.android.smartretail.dialogs;

/**
 * The reader password prompt. A screen that shows it reports the outcome to the
 * PasswordObtainedListener the reader gave it.
 */
public class PasswordDialog {
    public interface PasswordObtainedListener {
        void onFinished(String password);

        /**
         * The other outcome, which carries no password at all.
         */
        void onCancel();
    }
}
