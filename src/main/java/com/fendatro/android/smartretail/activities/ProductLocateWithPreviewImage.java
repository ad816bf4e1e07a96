/*
 * Shows one product's model, color and size with a swipeable image slider, and lets the user run
 * an RFID locate for tags that match it. onCreate reads the selected IDs from the intent and
 * resolves the entities through LocateManager. It then fills the text views and asks Tenant for
 * image URLs, while a pulsing background plays on the pager until those images arrive. The locate
 * button builds EPC regex targets, switches the device to RFID and opens LocateItemDialog. After
 * that, trigger press and release start and stop RfidService, and EPCs are passed to the dialog
 * while it is showing. cancelProcess, handed to the dialog, stops RFID and switches back to
 * barcode.
 */
package com.fendatro.android.smartretail.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.SliderViewPagerAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.dialogs.LocateItemDialog;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.LocateManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Logger;

public class ProductLocateWithPreviewImage extends BaseReceiverActivity implements
        EpcListener, TriggerListener,BackActionHandler {

    /**
     * Selection IDs taken from the intent extras; each one is 0 when its extra is absent.
     */
    private long selectedProductId;
    private long selectedProductModelId;
    private long selectedColorId;
    private long selectedSizeId;
    private LocateManager locateManager;
    private LocateItemDialog locateDialog;
    private ViewPager viewPager;
    private ObjectAnimator scrollBackground;
    SliderViewPagerAdapter sliderViewPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_locate_preview_image);

        Intent intent = getIntent();
        selectedProductId = intent.getLongExtra("ProductId", 0);
        selectedProductModelId = intent.getLongExtra("ProductModelId", 0);
        selectedColorId = intent.getLongExtra("ColorId", 0);
        selectedSizeId = intent.getLongExtra("SizeId", 0);

          final Button locateButton = findViewById(R.id.locate_button);
        TextView productModelText = findViewById(R.id.productmodel_text);
        TextView colorText = findViewById(R.id.color_text);
        TextView sizeText = findViewById(R.id.size_text);
        viewPager = findViewById(R.id.viewPagerMain);

        locateManager = new LocateManager(this);
        // cancelProcess is handed to the dialog as a callback, so the dialog, not this activity,
        // decides when RFID is stopped and barcode is restored.
        locateDialog = new LocateItemDialog(this, this::cancelProcess);
        locateDialog.setManager(locateManager);

        locateButton.setOnClickListener((View v) -> locateProduct());
        // The animator targets viewPager, so this call must come after viewPager is assigned; it
        // runs until the image listener or onDestroy cancels it.
        initializePreviewAnimation();

        Product product;
        ProductModel productModel;
        Color color;
        Size size;
        // Without unique products, the model, color and size come straight from the intent IDs;
        // with them, they are read from the product's own fields, so only ProductId has to be set.
        if (!Tenant.hasUniqueProducts()) {
            productModel = locateManager.getProductModel(selectedProductModelId);
            color = locateManager.getColor(selectedColorId);
            size = locateManager.getSize(selectedSizeId);
        } else {
            product = locateManager.getProduct(selectedProductId);
            productModel = locateManager.getProductModel(product.getProductModelId());
            color = locateManager.getColor(product.getColorId());
            size = locateManager.getSize(product.getSizeId());
        }
        productModelText.setText(productModel.toString());
        colorText.setText(color.toString());
        sizeText.setText(size.toString());


        try {
            final ProductLocateWithPreviewImage context = this;
            // The listener turns the URL set into strings in insertion order, installs a new
            // slider adapter and stops the loading pulse; the error callback leaves the pulse
            // running.
            Tenant.productLocationImagePreviewURL(productModel.getCode(), color.getCode(), this, new OnLocateProductImageListener() {
                @Override
                public void onImageOk(LinkedHashSet<URL> productImagesList) {


                    List<String> listUrlImages = new ArrayList<>();
                    for(URL text: productImagesList){
                        listUrlImages.add(text.toString());
                    }
                    // The array is sized from the set, which always has the same count as the list
                    // built from it, so toArray fills it in place.
                    String[] listUrls = listUrlImages.toArray(new String[productImagesList.size()]);

                    sliderViewPagerAdapter = new SliderViewPagerAdapter(context, listUrls);
                    viewPager.setAdapter(sliderViewPagerAdapter);
                    scrollBackground.cancel();

                }

                @Override
                public void onImageError(String errorMessage) {
                }
            });
        } catch (Exception ex) {
            // A failure here is only logged; the text views above are already filled, so the
            // screen still shows the product details without images.
            Logger.getLogger(getClass().getName()).severe(ex.toString());
        }

        locateManager.getProduct(selectedProductId);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sliderViewPagerAdapter = null;
        // The null check covers an activity destroyed before initializePreviewAnimation assigned
        // the animator.
        if (scrollBackground != null) {
            scrollBackground.cancel();
        }
    }

    private void initializePreviewAnimation() {
        int backgroundColor1 = android.graphics.Color.rgb(224, 224, 224);
        int backgroundColor2 = android.graphics.Color.rgb(245, 245, 245);

        // Cycles light grey to lighter grey and back every 1000 ms; REVERSE with INFINITE repeat
        // makes it pulse until cancelled.
        scrollBackground = ObjectAnimator.ofInt(viewPager, "backgroundColor", backgroundColor1, backgroundColor2, backgroundColor1);
        scrollBackground.setDuration(1000);

        // ArgbEvaluator blends each color channel separately, so the midpoint of the two greys is
        // about rgb(234, 234, 234) rather than a numeric midpoint of the packed ints.
        scrollBackground.setEvaluator(new ArgbEvaluator());
        scrollBackground.setRepeatMode(ValueAnimator.REVERSE);
        scrollBackground.setRepeatCount(ValueAnimator.INFINITE);
        scrollBackground.start();
    }


    private void locateProduct() {
        // A set is used so regex patterns returned more than once are passed to the manager only
        // once; the model/color/size form passes null as its first argument.
        HashSet<String> regexList = new HashSet<>();
        if (!Tenant.hasUniqueProducts()) {
            regexList.addAll(Application.EPC_INFO.getEpcRegexList(null, selectedProductModelId, selectedColorId, selectedSizeId));
        } else {
            regexList.addAll(Application.EPC_INFO.getEpcRegexList(selectedProductId));
        }
        locateManager.setTargets(regexList);
        Application.DEVICE_HANDLER.useRfid();
        locateDialog.show();
    }


    private void cancelProcess() {
        Application.DEVICE_HANDLER.stopRfid();
        Application.DEVICE_HANDLER.useBarcode();
    }

    @Override
    public void onEpcListened(String epc, String tid) {
        // EPCs that arrive after destruction or while the dialog is closed are dropped.
        if (!isActivityDestroyed && locateDialog != null && locateDialog.isShowing()) {
            locateDialog.handleEpc(epc, tid);
        }
    }

    @Override
    public void onTriggerPressed() {
        // Trigger events are ignored once the activity is destroyed or while the device is not
        // ready; otherwise they mark the dialog as locating and start or stop the RFID service.
        if (isActivityDestroyed || !Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }

        locateDialog.setLocating(true);
        RfidService.startAction(this);
    }

    @Override
    public void onTriggerReleased() {
        if (isActivityDestroyed || !Application.DEVICE_HANDLER.isDeviceInValidState()) {
            return;
        }

        locateDialog.setLocating(false);
        RfidService.stopAction(this);
    }

    public interface OnLocateProductImageListener {
        void onImageOk(LinkedHashSet<URL> productImagesList);

        void onImageError(String errorMessage);
    }
}
