/*
 * Checks that printing the price of a scanned product first asks PrintConnect for the printer's
 * status. setUp loads the shared tag-screen data, saves a SINGLE_PRICE label whose ZPL has
 * description and price placeholders, and registers PrintConnect's status service so the package
 * manager reports it installed. The test then scans the product code, lets the main looper run,
 * clicks print, and inspects the next started service and the shown price.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.scan;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.PrinterLabel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PricePrintActivityTest {
    private static final String PRINTCONNECT = "com.zebra.printconnect";
    /**
     * Label template with %DESCRIPTION% and %PRICE% placeholders, saved under the SINGLE_PRICE
     * code.
     */
    private static final String ZPL = "^XA^FO50,50^FD%DESCRIPTION%^FS^FO50,100^FD%PRICE%^FS^XZ";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TagScreensTestData.setUp(context);
        new UnitOfWork(context).getPrinterLabelRepository().save(new PrinterLabel(new JSONObject()
                .put("Id", 1).put("Code", "SINGLE_PRICE").put("Zpl", ZPL)));
        // PrintConnect is installed
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(
                new ComponentName(PRINTCONNECT, PRINTCONNECT + ".print.GetPrinterStatusService"));
    }

    @Test
    public void printingTheScannedProductAsksPrintConnectForThePrinterStatus() {
        PricePrintActivity activity = Robolectric.buildActivity(PricePrintActivity.class).setup().get();

        scan(TagScreensTestData.PRODUCT_CODE);
        // Lets the scan's lookup reach the screen before the print button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.price_print_button).performClick();

        // the printer's status is asked of PrintConnect first, with a receiver for its answer
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PRINTCONNECT + ".print.GetPrinterStatusService", status.getComponent().getClassName());
        // The status request carries a result receiver under this extra key, through which
        // PrintConnect's answer comes back.
        assertNotNull(status.getParcelableExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER"));
        // The original price line is filled from the scanned product, $20 here.
        assertEquals(String.format(activity.getString(R.string.price_print_original_price), "$20"),
                ((TextView) activity.findViewById(R.id.price1_textview)).getText().toString());
    }
}
