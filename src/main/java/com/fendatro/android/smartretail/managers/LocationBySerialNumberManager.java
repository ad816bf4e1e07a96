package com.fendatro.android.smartretail.managers;

/**
 * Locating a garment by its serial number: the product and serial searched, and the EPC the
 * server answered for them.
 */
public class LocationBySerialNumberManager {
    /**
     * Only in-memory state. The id is 0 and the strings are null until the screens set them;
     * nothing is persisted.
     */
    private long selectedProductId;
    private String serialNumber;
    private String searchedEpc;

    public long getSelectedProductId() {
        return selectedProductId;
    }

    public void setSelectedProductId(long selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSearchedEpc() {
        return searchedEpc;
    }

    public void setSearchedEpc(String searchedEpc) {
        this.searchedEpc = searchedEpc;
    }
}
