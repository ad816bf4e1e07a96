package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;

/**
 * What an SGTIN-96 EPC tells about its product: the GTIN, the filter and, for tags of a garment's
 * piece, its component.
 */
public class SgtinInfo {
    /**
     * The fields are final and set only by the constructor, which checks none of them, so a null
     * passed in is kept as it is.
     */
    private final String gtin;
    private final SGTIN_FILTER filter;
    private final COMPONENT component;

    public SgtinInfo(String gtin, SGTIN_FILTER filter, COMPONENT component) {
        this.gtin = gtin;
        this.filter = filter;
        this.component = component;
    }

    public String getGtin() {
        return gtin;
    }

    public SGTIN_FILTER getFilter() {
        return filter;
    }

    public COMPONENT getComponent() {
        return component;
    }
}
