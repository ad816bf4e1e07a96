package com.fendatro.android.smartretail.activities;

/**
 * Shipping to the distribution centre: the shipping screen, whose expeditions carry the type that
 * UploadManager.uploadAllExpedition sends to the expeditions-to-CD service.
 */
public class ExpeditionToCDActivity extends ExpeditionActivity {

    @Override
    protected String getShippingType() {
        // Replaces SHIPPING_TYPE; ExpeditionActivity hands this value to ExpeditionManager in
        // onCreate.
        return "ACTIVIDAD DE ENVIO A CD";
    }
}
