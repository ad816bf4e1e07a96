package com.fendatro.android.smartretail.activities;

import androidx.appcompat.app.AppCompatActivity;

public class SalesOrderPackagesCancellationActivity extends AppCompatActivity {
}
