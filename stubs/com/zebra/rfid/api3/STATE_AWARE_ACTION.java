// Stand-in for the Zebra RFID API3 SDK class STATE_AWARE_ACTION: what a state-aware pre-filter does to matching and non-matching tags.
package com.zebra.rfid.api3;

public enum STATE_AWARE_ACTION {
    STATE_AWARE_ACTION_INV_A_NOT_INV_B
}
