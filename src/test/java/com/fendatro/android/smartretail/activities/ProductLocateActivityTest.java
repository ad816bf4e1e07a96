/*
 * Checks the product locate screens with a local catalogue of one model, one colour, two sizes and
 * two products, P100 (size 3) and P101 (size 4). setUpLicence stores base settings that give the
 * character ranges used to split an EPC into model, colour and size, merged with each test's
 * tenant flags. The tests open ProductLocateActivity with a productCode extra, then check the
 * filled fields, the locate dialog's RSSI bar, the image preview path, and how the button is
 * enabled when sizes or colours are turned off.
 */
package com.fendatro.android.smartretail.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.LocateResult;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.zebra.rfid.api3.SimulatedReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.fendatro.android.smartretail.TestSetup.find;
import static com.fendatro.android.smartretail.TestSetup.runStartedService;
import static com.fendatro.android.smartretail.TestSetup.connectReader;
import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static com.fendatro.android.smartretail.TestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locating a product: the product is chosen by its barcode, the locate dialog opens, and while the
 * trigger is held the dialog follows the product's tag only, not the other tags in the field.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductLocateActivityTest {
    // Header 30, model 16 (hex 000010), colour 002, size 003/004, then the serial
    private static final String SHIRT_M_EPC = "300000100020030000000001";
    /**
     * Same model and colour as SHIRT_M_EPC but size 004, which matches P101 rather than P100.
     */
    private static final String SHIRT_L_EPC = "300000100020040000000002";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Default licence; some tests call setUpLicence again with tenant flags, storing a new
        // licence over this one.
        setUpLicence(new JSONObject());
        UnitOfWork unitOfWork = new UnitOfWork(context);
        // Model 16, colour 2 and sizes 3 and 4 are the values in the EPCs' fields, so both tags
        // decode to saved products.
        unitOfWork.getProductModelRepository().save(new ProductModel(new JSONObject("{\"Id\":16,\"Code\":\"M16\",\"Description\":\"Shirt\",\"GroupId\":1}")));
        unitOfWork.getColorRepository().save(new Color(new JSONObject("{\"Id\":2,\"Code\":\"BLU\",\"Description\":\"Blue\"}")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject("{\"Id\":3,\"Code\":\"M\",\"Description\":\"Medium\"}")));
        unitOfWork.getSizeRepository().save(new Size(new JSONObject("{\"Id\":4,\"Code\":\"L\",\"Description\":\"Large\"}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":100,\"Code\":\"P100\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":3}")));
        unitOfWork.getProductRepository().save(new Product(new JSONObject("{\"Id\":101,\"Code\":\"P101\",\"ProductModelId\":16,\"ColorId\":2,\"SizeId\":4}")));

        connectReader(context);
    }

    @Test
    public void theDialogFollowsTheTagOfTheScannedProduct() {
        SimulatedReader.get().addTag(SHIRT_M_EPC, null, null).setRssi((short) -35);
        // Another size of the same model, closer to the reader: it is not searched
        SimulatedReader.get().addTag(SHIRT_L_EPC, null, null).setRssi((short) -31);

        ProductLocateActivity activity = Robolectric.buildActivity(ProductLocateActivity.class,
                new Intent(context, ProductLocateActivity.class).putExtra("productCode", "P100")).setup().get();
        // Lets the lookup of the productCode extra fill the model and SKU fields before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("M16 - Shirt", ((AutoCompleteTextView) activity.findViewById(R.id.productmodel_code)).getText().toString());
        assertEquals("P100", ((TextView) activity.findViewById(R.id.sku_TextView)).getText().toString());
        Button locateButton = activity.findViewById(R.id.locate_button);
        assertTrue(locateButton.isEnabled());

        locateButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The trigger is driven through the activity's own callbacks, and runStartedService runs
        // the service the press started.
        activity.onTriggerPressed();
        runStartedService();
        ProgressBar bar = find(dialog.getWindow().getDecorView(), ProgressBar.class);
        waitFor(() -> bar.getProgress() > 0);
        // -35 dBm is 90 % of the way from -80 to -30
        assertEquals(90, bar.getProgress());

        activity.onTriggerReleased();
        runStartedService();
        List<LocateResult> results = new UnitOfWork(context).getLocateResultRepository().getAll();
        // Only one result is stored, and its maximum RSSI is P100's -35 rather than the louder -31
        // of P101's tag.
        assertEquals(1, results.size());
        assertEquals(-35, results.get(0).getMaxRssi());
    }

    @Test
    public void thePreviewScreenShowsTheProductImagesAndLocates() throws Exception {
        // With unique products off and image preview on, the button reads "select" and opens the
        // preview activity. ProductImageCount of 2 gives the pager two pages.
        setUpLicence(new JSONObject().put("HasUniqueProducts", false).put("HasProductLocationWithImagePreview", true)
                .put("ProductImageUrl", "http://127.0.0.1:9/img/{model}_{color}_{index}.jpg").put("ProductImageCount", 2));
        SimulatedReader.get().addTag(SHIRT_M_EPC, null, null).setRssi((short) -55);

        ProductLocateActivity selection = Robolectric.buildActivity(ProductLocateActivity.class,
                new Intent(context, ProductLocateActivity.class).putExtra("productCode", "P100")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button select = selection.findViewById(R.id.locate_button);
        assertEquals(context.getString(R.string.select), select.getText().toString());
        select.performClick();

        Intent started = shadowOf(selection).getNextStartedActivity();
        assertEquals(ProductLocateWithPreviewImage.class.getName(), started.getComponent().getClassName());
        ProductLocateWithPreviewImage preview = Robolectric.buildActivity(ProductLocateWithPreviewImage.class, started).setup().get();

        assertEquals("M16 - Shirt", ((TextView) preview.findViewById(R.id.productmodel_text)).getText().toString());
        // The colour text is compared with Color's own toString for the same record rather than a
        // literal.
        assertEquals(new Color(new JSONObject("{\"Id\":2,\"Code\":\"BLU\",\"Description\":\"Blue\"}")).toString(),
                ((TextView) preview.findViewById(R.id.color_text)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.viewPagerMain);
        assertEquals(2, pager.getAdapter().getCount());

        preview.findViewById(R.id.locate_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        preview.onTriggerPressed();
        runStartedService();
        ProgressBar bar = find(dialog.getWindow().getDecorView(), ProgressBar.class);
        waitFor(() -> bar.getProgress() > 0);
        // -55 dBm is 25 of the 50 dBm between -80 and -30, so the bar shows 50.
        assertEquals(50, bar.getProgress());
        preview.onTriggerReleased();
        runStartedService();
    }

    @Test
    public void aColourIsEnoughToLocateWhenTheTenantHasNoSizes() throws Exception {
        // With sizes turned off, model and colour alone pick the product.
        setUpLicence(new JSONObject().put("HasSize", false));
        ProductLocateActivity activity = Robolectric.buildActivity(ProductLocateActivity.class,
                new Intent(context, ProductLocateActivity.class).putExtra("productCode", "P100")).setup().get();
        Spinner colours = activity.findViewById(R.id.color_spinner);
        // Position 0 leaves the button disabled, and position 1, the only saved colour, enables
        // it.
        colours.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.locate_button).isEnabled());

        // Blue
        colours.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.locate_button).isEnabled());
    }

    @Test
    public void aSizeIsEnoughToLocateWhenTheTenantHasNoColours() throws Exception {
        setUpLicence(new JSONObject().put("HasColor", false));
        ProductLocateActivity activity = Robolectric.buildActivity(ProductLocateActivity.class,
                new Intent(context, ProductLocateActivity.class).putExtra("productCode", "P100")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Large
        ((Spinner) activity.findViewById(R.id.size_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.locate_button).isEnabled());
        assertEquals("P101", ((TextView) activity.findViewById(R.id.sku_TextView)).getText().toString());
    }

    /**
     * Builds the licence from base settings holding the EPC's character ranges and unique products
     * on. Each key in tenant replaces the base value of the same name, so an empty tenant stores
     * the base as it stands.
     */
    private void setUpLicence(JSONObject tenant) throws Exception {
        JSONObject settings = new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\",\"HasUniqueProducts\":true,"
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}");
        for (java.util.Iterator<String> keys = tenant.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.put(key, tenant.get(key));
        }
        storeLicence(context, settings);
    }
}
