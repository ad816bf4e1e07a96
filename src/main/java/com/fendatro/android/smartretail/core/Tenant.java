/*
 * Keeps one JSON object of licence settings in static state and answers each tenant question by
 * reading one key, falling back to a fixed default when the key is absent. Until load is called,
 * the settings are an empty object, so every getter returns its default. The catalogue check
 * combines three of these flags with record counts. The image preview method fills an address
 * template for each image index and reports the result through a listener, calling exactly one of
 * its two callbacks.
 */
package com.fendatro.android.smartretail.core;

import android.content.Context;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.activities.ProductLocateWithPreviewImage.OnLocateProductImageListener;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashSet;

/**
 * What the licensed client (the tenant) does differently: catalogue layout, which data it
 * downloads and how some processes behave. The flags come from the licence settings, loaded
 * by LicenseManager; a flag that the settings leave out takes its usual value.
 */
public class Tenant {
    /**
     * Starts empty rather than null, so getters called before load return defaults instead of
     * throwing.
     */
    private static JSONObject settings = new JSONObject();

    public static void load(JSONObject tenantSettings) {
        // A null argument resets everything to defaults; a non-null object is kept by reference,
        // so later changes to it show through in every getter.
        settings = tenantSettings != null ? tenantSettings : new JSONObject();
    }

    public static boolean hasColor() {
        // Colours and sizes default to true, unlike most flags here, which default to false.
        return settings.optBoolean("HasColor", true);
    }

    public static boolean hasSize() {
        return settings.optBoolean("HasSize", true);
    }

    public static boolean hasUniqueProducts() {
        return settings.optBoolean("HasUniqueProducts", false);
    }

    public static int getCompanyDigits() {
        // Falls back to 7 when the settings have no CompanyDigits value.
        return settings.optInt("CompanyDigits", 7);
    }

    public static int getImageLogo() {
        // Not read from the settings, so load has no effect on the logo.
        return R.drawable.tenant_logo;
    }

    public static String getPickupTopic() {
        // Returns "pickups" when no topic is configured.
        return settings.optString("PickupTopic", "pickups");
    }

    public static boolean canLocalizeByLpn() {
        return settings.optBoolean("CanLocalizeByLpn", false);
    }

    public static boolean downloadsAuditExcludedEpcs() {
        return settings.optBoolean("DownloadsAuditExcludedEpcs", false);
    }

    public static boolean downloadsClientsOnPicking() {
        return settings.optBoolean("DownloadsClientsOnPicking", false);
    }

    public static boolean downloadsCustomersOnPicking() {
        return settings.optBoolean("DownloadsCustomersOnPicking", false);
    }

    public static boolean downloadsCustomEpcs() {
        return settings.optBoolean("DownloadsCustomEpcs", false);
    }

    public static boolean downloadsProductBarcodes() {
        return settings.optBoolean("DownloadsProductBarcodes", false);
    }

    public static boolean downloadsStockAdjustmentDiffMotive() {
        return settings.optBoolean("DownloadsStockAdjustmentDiffMotive", false);
    }

    public static boolean hasProductLocationWithImagePreview() {
        return settings.optBoolean("HasProductLocationWithImagePreview", false);
    }

    public static boolean hasShipmentsOfClothRoll() {
        return settings.optBoolean("HasShipmentsOfClothRoll", false);
    }

    public static boolean receivesPickupsFromCD() {
        return settings.optBoolean("ReceivesPickupsFromCD", false);
    }

    public static boolean receivesWithBarcode() {
        return settings.optBoolean("ReceivesWithBarcode", false);
    }

    public static boolean receptionUsesThresholdPercentage() {
        return settings.optBoolean("ReceptionUsesThresholdPercentage", false);
    }

    public static int receptionDefaultThresholdPercentage() {
        // Read independently of the percentage flag above, and 0 when absent.
        return settings.optInt("ReceptionDefaultThresholdPercentage", 0);
    }

    public static boolean reorderMultipleLocateProducts() {
        return settings.optBoolean("ReorderMultipleLocateProducts", false);
    }

    public static boolean roadMapDispatchCompletesEpcReads() {
        return settings.optBoolean("RoadMapDispatchCompletesEpcReads", false);
    }

    public static boolean searchAuditByProduct() {
        return settings.optBoolean("SearchAuditByProduct", false);
    }

    public static boolean useDeliveryToStoreEpcSearch() {
        return settings.optBoolean("UseDeliveryToStoreEpcSearch", false);
    }

    public static boolean useReceptionDownloadDateToNotify() {
        return settings.optBoolean("UseReceptionDownloadDateToNotify", false);
    }

    public static boolean useRoadMapByMail() {
        return settings.optBoolean("UseRoadMapByMail", false);
    }

    public static boolean viewPickingExternalCode() {
        return settings.optBoolean("ViewPickingExternalCode", false);
    }

    /**
     * The catalogue is incomplete when it lacks stores, products or models, or colours, sizes or
     * groups that this tenant's products carry.
     */
    public static boolean isMissingRequiredInfo(long stores, long products, long productModels, long colors, long sizes, long groups) {
        // With defaults and counts stores=3, products=10, models=4, colors=0, sizes=5, groups=2,
        // hasColor is true and colors is 0, so this returns true. If HasColor is false, it returns
        // false. HasGroups is read here directly and has no getter of its own.
        return stores == 0 || products == 0 || productModels == 0
                || (hasColor() && colors == 0)
                || (hasSize() && sizes == 0)
                || (settings.optBoolean("HasGroups", true) && groups == 0);
    }

    /**
     * The preview images of a model in a colour, from the tenant's image address
     * ("ProductImageUrl", where {model} and {color} stand for the codes and {index} for 1 to
     * "ProductImageCount").
     */
    public static void productLocationImagePreviewURL(String productModelCode, String colorCode, Context context, OnLocateProductImageListener listener) {
        String template = settings.optString("ProductImageUrl", "");
        // A missing or empty template reports a localized error and builds no addresses.
        if (template.isEmpty()) {
            listener.onImageError(context.getString(R.string.product_image_not_available));
            return;
        }
        // Keeps the addresses in index order and drops duplicates; a template without {index} with
        // a count of 3 gives one address.
        LinkedHashSet<URL> urls = new LinkedHashSet<>();
        // A count of 0 or less skips the loop, so onImageOk receives an empty set.
        int count = settings.optInt("ProductImageCount", 1);
        try {
            for (int index = 1; index <= count; index++) {
                // Replacements are literal text substitutions, applied to every occurrence of each
                // placeholder.
                urls.add(new URL(template.replace("{model}", productModelCode)
                        .replace("{color}", colorCode)
                        .replace("{index}", String.valueOf(index))));
            }
        } catch (MalformedURLException e) {
            // One bad address discards all the addresses built before it and passes only the
            // exception message.
            listener.onImageError(e.getMessage());
            return;
        }
        // Reached only when every index produced a valid address.
        listener.onImageOk(urls);
    }
}
