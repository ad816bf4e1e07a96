package com.fendatro.android.smartretail.enumerators;

/**
 * How a picking is read: following the order of its details (each read must match the selected
 * detail) or in any order (a read goes to whichever detail holds the product).
 */
public enum ORDER_MODE {
    /**
     * In the ordered mode a read that does not match the selected detail is not accepted.
     */
    MODE_WITH_ORDER,
    MODE_WITHOUT_ORDER
}
