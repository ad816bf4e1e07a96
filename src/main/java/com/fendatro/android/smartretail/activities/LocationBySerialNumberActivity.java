package com.fendatro.android.smartretail.activities;

import androidx.appcompat.app.AppCompatActivity;

public class LocationBySerialNumberActivity extends AppCompatActivity {
}
