package com.fendatro.android.smartretail.activities;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;

import static com.fendatro.android.smartretail.TestSetup.storeLicence;

/**
 * What the tag and price screens' tests share: a SMART_RETAIL licence whose EPCs are "30" + "FFF" +
 * model (6) + colour (4) + size (3) + serial (6), one product (model CAM01, colour BLA, size S) and
 * the integrated reader connected to an empty simulated field.
 */
final class TagScreensTestData {
    static final String PRODUCT_CODE = "CAM01-BLA-S";
    /** The EPC of the product without its six serial digits. */
    static final String PRODUCT_EPC_PREFIX = "30FFF0000010001001";

    private TagScreensTestData() {
    }

    /**
     * Resets the simulated reader, stores the licence and the one product, and returns the reader
     * the app is connected to, so the tags a test adds are the ones the app sees.
     */
    static SimulatedReader setUp(Context context) throws Exception {
        // Clears tags and state left by an earlier test.
        SimulatedReader.reset();
        // Positions are zero-based and inclusive. In PRODUCT_EPC_PREFIX, chars 5–10 are "000001",
        // 11–14 are "0001" and 15–17 are "001"; 18–23 hold the serial.
        storeLicence(context, new JSONObject().put("ClientId", 1).put("EpcHeader", "30")
                .put("ProductModelCharStart", 5).put("ProductModelCharEnd", 10)
                .put("ColorCharStart", 11).put("ColorCharEnd", 14)
                .put("SizeCharStart", 15).put("SizeCharEnd", 17));
        // These static flags outlive a test, so they are reset: the reader starts stopped and
        // reports no TIDs.
        Application.IS_RFID_STARTED = false;
        Application.READ_TID = false;

        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject()
                .put("Id", 1).put("Code", "CAM01").put("Description", "Camiseta basica")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject().put("Id", 1).put("Code", "BLA").put("Description", "Blanco")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject().put("Id", 1).put("Code", "S").put("Description", "Small")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject().put("Id", 1).put("Code", PRODUCT_CODE)
                .put("ProductModelId", 1).put("ColorId", 1).put("SizeId", 1).put("Gtin", "8400000000011").put("Price1", 19.95)));

        // Must follow the licence and catalogue setup; the first available reader is the
        // integrated one.
        Application.createDeviceHandler(context);
        Application.DEVICE_HANDLER.connect(Application.DEVICE_HANDLER.getAvailableReaders().get(0));
        return SimulatedReader.get();
    }
}
