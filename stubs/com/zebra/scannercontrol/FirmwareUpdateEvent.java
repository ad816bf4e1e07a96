// Stand-in for the Zebra scanner control SDK's FirmwareUpdateEvent. The simulated sled updates no firmware.
package com.zebra.scannercontrol;

public class FirmwareUpdateEvent {
}
