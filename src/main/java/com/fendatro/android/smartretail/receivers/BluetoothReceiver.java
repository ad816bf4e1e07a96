package com.fendatro.android.smartretail.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.interfaces.BluetoothDeviceFoundHandler;
import com.fendatro.android.smartretail.managers.BluetoothManager;

import java.util.ArrayList;

/**
 * Follows the system's Bluetooth broadcasts for a reader reached over Bluetooth (the RFD8500 sled,
 * when it is Application.DEVICE_HANDLER): the link to the connected reader coming and going, and
 * Bluetooth being switched off and on. BluetoothManager registers it.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    /**
     * A reader that works over Bluetooth.
     */
    public interface BluetoothHandler {
        BluetoothManager getBluetoothManager();

        ArrayList<BluetoothDeviceFoundHandler> getBluetoothDeviceFoundHandlers();

        /**
         * Records whether the system still holds a link to the connected reader.
         */
        void setDeviceConnected(boolean connected);

        void disconnectFromBluetoothDevice();

        void sendNotification(int notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a reader reached over Bluetooth is followed. A null action is dropped here because
        // a switch on a null String throws NullPointerException.
        if (!(Application.DEVICE_HANDLER instanceof BluetoothHandler) || intent.getAction() == null) {
            return;
        }

        BluetoothHandler handler = (BluetoothHandler) Application.DEVICE_HANDLER;
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing state extra reads as ERROR, which matches no branch below, so nothing
                // happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    // A requested disconnection is not reconnected automatically
                    handler.disconnectFromBluetoothDevice();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // The manager can be null; the notification below is still sent without one.
                    if (handler.getBluetoothManager() != null) {
                        handler.getBluetoothManager().stop();
                    }
                    handler.sendNotification(R.string.error_bluetooth_disabled);
                } else if (state == BluetoothAdapter.STATE_ON && handler.getBluetoothManager() != null) {
                    handler.getBluetoothManager().start();
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // ACL broadcasts arrive for every remote device; only the one whose address equals
                // the connected reader's changes its state.
                if (device != null && Application.CONNECTED_DEVICE != null && device.getAddress().equals(Application.CONNECTED_DEVICE.getAddress())) {
                    // Connected is true only for ACL_CONNECTED; ACL_DISCONNECTED marks the link as
                    // lost.
                    handler.setDeviceConnected(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED));
                }
                break;
        }
    }
}
