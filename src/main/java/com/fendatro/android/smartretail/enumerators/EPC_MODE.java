package com.fendatro.android.smartretail.enumerators;

/**
 * How the licensed client's product EPCs are laid out: the app's own layout (model, colour and
 * size in fixed ranges), GS1 SGTIN-96, a supplier's EPC resolved by the server, or BAS.
 */
public enum EPC_MODE {
    /**
     * These modes carry no values, so any stored form depends on name or order.
     */
    SMART_RETAIL,
    SGTIN,
    SUPPLIER,
    BAS
}
