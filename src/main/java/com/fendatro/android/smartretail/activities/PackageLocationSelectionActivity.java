package com.fendatro.android.smartretail.activities;

/**
 * The grid menu's package locate for tenants that locate by LPN: the same screen as
 * PackageLocateActivity.
 */
public class PackageLocationSelectionActivity extends PackageLocateActivity {
}
