/*
 * Exchanges the typed user and password for a user token through the inherited downloadManager. On
 * success it opens the next screen and closes itself. A stored token skips the form entirely. goOn
 * picks MainActivity or StoreSelectionActivity based on Application.STORE_ID.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.DownloadManager;

/**
 * The start: the user logs in against the retail server; with a session already stored it goes
 * straight on to the store selection, or to the menu when a store is chosen too.
 */
public class LoginActivity extends BaseSyncActivity {
    private EditText userText;
    private EditText passwordText;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This returns before setContentView, so with a stored token no layout is set and the view
        // fields stay null.
        if (new AccountManager(this).getUserToken() != null) {
            goOn();
            return;
        }
        setContentView(R.layout.activity_login);
        userText = findViewById(R.id.text_user);
        passwordText = findViewById(R.id.text_password);
        errorText = findViewById(R.id.text_error);
    }

    public void login(View view) {
        // Clears any earlier error before the new request.
        errorText.setText("");
        downloadManager.getUserToken(userText.getText().toString(), passwordText.getText().toString(), new DownloadManager.OnSyncListener() {
            @Override
            public void onSyncOk() {
                goOn();
            }

            @Override
            public void onSyncError(String message) {
                errorText.setText(message);
            }
        });
    }

    private void goOn() {
        // A STORE_ID of 0 counts as no store chosen. finish takes the login screen off the back
        // stack, so Back from the next screen doesn't return here.
        startActivity(new Intent(this, Application.STORE_ID != 0 ? MainActivity.class : StoreSelectionActivity.class));
        finish();
    }
}
