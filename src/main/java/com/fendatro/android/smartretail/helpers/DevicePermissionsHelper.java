package com.fendatro.android.smartretail.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the runtime permissions the app needs and asks the user for those not yet granted.
 */
public class DevicePermissionsHelper {
    /**
     * The two request codes must differ and not be negative, so an onRequestPermissionsResult can
     * tell the two requests apart.
     */
    private static final int REQUEST_STORAGE = 1001;
    private static final int REQUEST_BLUETOOTH = 1002;

    /**
     * Writing the exports and EPC files to shared storage needs WRITE_EXTERNAL_STORAGE up to
     * Android 10; later versions have no such permission to grant.
     */
    public static boolean checkStoragePermissionGranted(Activity activity) {
        // R is Android 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return checkPermissions(activity, REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reaching the Bluetooth sled needs BLUETOOTH_CONNECT and BLUETOOTH_SCAN from Android 12;
     * before that the Bluetooth permissions are granted at install.
     */
    public static boolean checkBluetoothPermissionGranted(Activity activity) {
        // S is Android 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return checkPermissions(activity, REQUEST_BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Returns whether all are granted; otherwise asks for them, and the answer comes later.
     */
    private static boolean checkPermissions(Activity activity, int requestCode, String... permissions) {
        // A single missing permission is enough to ask again for the whole array, granted ones
        // included, and to return false at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous; a false return only means the answer has not
                // arrived yet.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
