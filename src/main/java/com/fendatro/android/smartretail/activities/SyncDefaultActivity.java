package com.fendatro.android.smartretail.activities;

/**
 * The list menu's synchronization: the same downloads and uploads as the grid menu's SyncActivity.
 */
public class SyncDefaultActivity extends SyncActivity {
}
