package com.fendatro.android.smartretail.managers;

/**
 * Locating a package by its LPN: the LPN searched and the EPC the server answered for it.
 */
public class PackageLocateManager {
    private String lpn;
    /**
     * Null until the screens set it from the server's answer. Kept only in memory.
     */
    private String searchedEpc;

    public String getLpn() {
        return lpn;
    }

    public void setLpn(String lpn) {
        this.lpn = lpn;
    }

    public String getSearchedEpc() {
        return searchedEpc;
    }

    public void setSearchedEpc(String searchedEpc) {
        this.searchedEpc = searchedEpc;
    }
}
