/*
 * Builds a list of products to search for with the RFID reader and shows a proximity bar for each
 * one. Products arrive as hardware barcode scans, as text typed into a dialog, or as a downloaded
 * SKU list. Each one goes through onBarcodeListened, which looks up the product, adds a row and
 * adds the product's EPC patterns to the target set handed to LocateManager. Reading is started
 * and stopped either by the hardware trigger or by the on-screen button, and currentRfidMethod
 * keeps one control from interrupting the other's session. Each EPC read becomes a percentage on
 * the matching row, and a loop running every 100 ms decays the bars, refreshes the list and plays
 * a tone scaled to the strongest bar.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.core.Application.BARCODE_INFO;
import static com.fendatro.android.smartretail.core.Application.CONFIG_INFO;
import static com.fendatro.android.smartretail.core.Application.DEVICE_HANDLER;
import static com.fendatro.android.smartretail.core.Application.EPC_INFO;
import static com.fendatro.android.smartretail.core.Application.IS_RFID_STARTED;
import static com.fendatro.android.smartretail.core.Application.USE_FILTER;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.ItemToLocateMultipleAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.SnackBarHelper;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemToLocateMultiple;
import com.fendatro.android.smartretail.managers.LocateManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class LocateMultipleActivity extends BaseReceiverActivity implements EpcListener, TriggerListener,
        BarcodeListener, BackActionHandler {

    /**
     * Rows shown by the adapter, and the same instance is passed to adapter.setList after every
     * change. The EPC callback and the polling loop change progress on these objects in place.
     */
    private final List<ItemToLocateMultiple> itemsToLocate;
    /**
     * Kept alongside itemsToLocate and matched to it by id. It is used to reject duplicates
     * through List.contains, which relies on ProductInfo equality, and to rebuild targets after a
     * removal.
     */
    private final List<ProductInfo> productInfos;
    private RecyclerView productsLocateListView;

    private LocateManager locateManager;

    private Button locateButton;

    private AlertDialog barcodeDialog;

    private List<String> listOfSkusToLocate;
    /**
     * Union of EPC regex patterns for every listed product, handed to locateManager.setTargets
     * whenever it changes. Patterns shared by several products collapse into one entry.
     */
    private HashSet<String> targets;
    private ItemToLocateMultipleAdapter adapter;
    /**
     * Records which control owns the current read: TRIGGER, BUTTON, or UNDEFINED when idle. Each
     * control ignores its events while the other one owns the session.
     */
    private RFID_METHOD currentRfidMethod;

    {
        itemsToLocate = new ArrayList<>();
        productInfos = new ArrayList<>();
        targets = new HashSet<>();
        currentRfidMethod = RFID_METHOD.UNDEFINED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_multiple);
        productsLocateListView = findViewById(R.id.products_locate_list);
        adapter = new ItemToLocateMultipleAdapter();
        adapter.setOnDeleteListener(this::removeItem);
        productsLocateListView.setAdapter(adapter);
        productsLocateListView.setLayoutManager(new LinearLayoutManager(this));

        locateButton = findViewById(R.id.locate_button);
        locateButton.setOnClickListener(v -> locate());

        locateManager = new LocateManager(this);
        setDeleteSwipeHelper();
        setDeleteSwipeAnimationHelper();
        // Starts the self-rescheduling refresh loop, which keeps running until the activity is
        // destroyed.
        updatePercentBars();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader is configured only when the device reports a valid state. It gets session S0
        // and the power level meant for locating, and the global USE_FILTER flag is set before
        // RFID mode is enabled.
        if (DEVICE_HANDLER.isDeviceInValidState()) {
            USE_FILTER = true;
            DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
            DEVICE_HANDLER.setPower(CONFIG_INFO.POWER_CONFIG.getPowerForLocating());
            DEVICE_HANDLER.useRfid();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_product_locate_barcode_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_cancel) {
            removeAllProducts();
            return true;
        } else if(item.getItemId() == R.id.item_barcode) {
            showBarcodeDialog();
            return true;
        } else if(item.getItemId() == R.id.item_sync_download) {
            showDownloadSKUsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDownloadSKUsDialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.sku_download))
                .setMessage(R.string.sync_sku_to_locate)
                .setPositiveButton(R.string.yes,
                        (dialogInterface, i) -> downloadSKUs())
                .setNegativeButton(R.string.no,
                        null)
                .show();
    }

    private void downloadSKUs() {
        // A fresh list is passed to downloadSKUsToLocate, and the callback reads that same
        // instance. The callback therefore sees whatever entries were placed into it.
        this.listOfSkusToLocate = new ArrayList<>();
        downloadSKUsToLocate(() -> {
            if(listOfSkusToLocate.isEmpty()) {
                showAlertDialogError(R.string.there_is_no_skulist_loadedr);
            } else {
                // Each SKU is fed through onBarcodeListened with format 1, so it gets the same
                // lookup, duplicate check and error dialog as a scanned barcode.
                for (String s : listOfSkusToLocate) {
                    onBarcodeListened(s,1);
                }
            }
        },listOfSkusToLocate);
    }

    @Override
    public void onBarcodeListened(String value, int format) {
        // Null or empty values are dropped. The remaining work is posted to the UI thread because
        // it shows dialogs and updates the adapter.
        if(value != null && !value.isEmpty()) {
            runOnUiThread(() -> {
                ProductInfo productInfo = BARCODE_INFO.getProductInfo(value);
                if (productInfo == null) {
                    showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + value);
                } else if(productInfos.contains(productInfo)) {
                    showAlertDialogError(R.string.product_is_already_in_list);
                } else {
                    productInfos.add(productInfo);
                    String formattedDescription = locateManager.getProductModel(productInfo.getProductModelId()).getDescription();
                    // For client ids 20 and 24, a second line is appended in the form "color -
                    // size". For example, a model description "Shirt" with color "Red" and size
                    // "M" becomes "Shirt\nRed - M".
                    if(Application.CLIENT_ID == 20 || Application.CLIENT_ID == 24) {
                        formattedDescription += '\n' + locateManager.getColor(productInfo.getColorId()).getDescription() + " - " + locateManager.getSize(productInfo.getSizeId()).getDescription();
                    }
                    ItemToLocateMultiple itemToLocate = new ItemToLocateMultiple(productInfo.getId(), productInfo.getCode(), productInfo.getColorId(), productInfo.getSizeId(), productInfo.getProductModelId(), formattedDescription);
                    itemsToLocate.add(itemToLocate);
                    adapter.setList(itemsToLocate);
                    adapter.setShowDeleteButton(true);
                    // Patterns are requested with a null first argument plus model, color and
                    // size. Matching therefore works at model/color/size level, and the whole set
                    // is pushed to the manager again.
                    targets.addAll(EPC_INFO.getEpcRegexList(null, productInfo.getProductModelId(), productInfo.getColorId(), productInfo.getSizeId()));
                    locateManager.setTargets(targets);

                    showProductMessageSuccessfullyLoaded(value);
                    // When the product came from the barcode dialog, the dialog is closed on
                    // success and the reader is switched back to RFID. showBarcodeDialog had
                    // switched it to barcode mode.
                    if (barcodeDialog != null && barcodeDialog.isShowing()) {
                        barcodeDialog.dismiss();
                        DEVICE_HANDLER.useRfid();
                    }
                }
            });
        }
    }

    private void showProductMessageSuccessfullyLoaded(String barcode) {
        String message = String.format(getString(R.string.the_product_xxxxxx_was_read_correctly) , barcode);
        SnackBarHelper.getSnackbar(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG, R.color.colorAccent,
                R.color.colorBlack).show();
    }

    @Override
    public void onTriggerPressed() {
        // The press is ignored while the button owns the session, after the activity is destroyed,
        // or while the device is in an invalid state. It only starts a read if none is running,
        // and delete buttons stay hidden while reading so rows cannot be removed mid-scan.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && DEVICE_HANDLER.isDeviceInValidState()) {
            if(!IS_RFID_STARTED) {
                currentRfidMethod = RFID_METHOD.TRIGGER;
                RfidService.startAction(this);
                runOnUiThread(() -> {
                    locateButton.setText(getString(R.string.reception_reading));
                    adapter.setShowDeleteButton(false);
                });
            }
        }
    }

    @Override
    public void onTriggerReleased() {
        // Stops only a read that is actually running and not owned by the button. It then resets
        // ownership, restores the label and delete buttons, and rebinds the list.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed && DEVICE_HANDLER.isDeviceInValidState()) {
            if(IS_RFID_STARTED) {
                RfidService.stopAction(this);
                currentRfidMethod = RFID_METHOD.UNDEFINED;
                runOnUiThread(() -> {
                    locateButton.setText(getString(R.string.locate));
                    adapter.setShowDeleteButton(true);
                    adapter.setList(itemsToLocate);
                });
            }
        }
    }

    @Override
    public void onEpcListened(String epc, String tid) {
        // LocateManager turns the read into a percentage and calls back. Only the first row with
        // the same model, size and color as the tag's product is updated, and its progress is
        // rounded: 73.6 becomes 74. A tag with no known product is ignored.
        if (isActivityDestroyed) return;
        locateManager.getPercentForEpc(epc, tid, percent -> {
            ProductInfo productInfo = EPC_INFO.getProductInfo(epc);
            if (productInfo != null) {
                for (int i = 0; i < itemsToLocate.size(); i++) {
                    ItemToLocateMultiple item = itemsToLocate.get(i);
                    if (item.getProductModelId() == productInfo.getProductModelId() &&
                            item.getSizeId() == productInfo.getSizeId() &&
                            item.getColorId() == productInfo.getColorId()) {
                        item.setProgress((int) Math.round(percent));
                        // When the tenant setting is on, the row is also stamped with the current
                        // time.
                        if (Tenant.reorderMultipleLocateProducts()) {
                            item.setDateTime(new Date());
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then empties the rows, the products and the target set, and passes
     * the empty set to the manager.
     */
    private void removeAllProducts() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_products));
        builder.setMessage(getString(R.string.remove_products_confirm));
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            itemsToLocate.clear();
            adapter.setList(itemsToLocate);
            productInfos.clear();
            targets.clear();
            locateManager.setTargets(targets);
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
        builder.show();
    }

    /**
     * Rows are built with productInfo.getId(), so the same id finds both the row and its product.
     * The adapter is refreshed even when no row matches.
     */
    private void removeItem(long id) {
        int indexForList = -1;
        for (int i = 0; i < itemsToLocate.size(); i++) {
            if(itemsToLocate.get(i).getId() == id) {
                indexForList = i;
                break;
            }
        }

        if(indexForList >= 0) {
            itemsToLocate.remove(indexForList);
        }
        adapter.setList(itemsToLocate);

        int indexForProductList = -1;
        for (int i = 0; i < productInfos.size(); i++) {
            if(productInfos.get(i).getId() == id) {
                indexForProductList = i;
                break;
            }
        }

        if(indexForProductList >= 0) {
            productInfos.remove(indexForProductList);
        }

        // Targets are rebuilt from the remaining products instead of having the removed product's
        // patterns subtracted. This way a pattern shared with a product still in the list is kept.
        // The field now points at a new set instance.
        targets = new HashSet<>();
        for(ProductInfo productInfo : productInfos) {
            targets.addAll(EPC_INFO.getEpcRegexList(null, productInfo.getProductModelId(), productInfo.getColorId(), productInfo.getSizeId()));
        }

        locateManager.setTargets(targets);
    }

    /**
     * Builds a dialog with a one-line text field. The reader is switched to barcode mode only
     * after the dialog is shown, so a hardware scan during that time also arrives through
     * onBarcodeListened. "Ready" switches back to RFID and submits the typed text with format 0,
     * and cancelling also switches back. The dialog is kept in barcodeDialog so a successful scan
     * can dismiss it.
     */
    private void showBarcodeDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.add_products));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 20, 20, 20);

        TextView textView = new TextView(this);
        textView.setText(getString(R.string.locate_multiple_barcode_message));
        textView.setLayoutParams(params);
        textView.setPadding(15, 0, 10, 0);
        linearLayout.addView(textView);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.write_tag_barcode);
        input.setLayoutParams(params);
        input.setGravity(Gravity.START|Gravity.TOP);
        input.setLines(1);
        input.setMaxLines(1);
        linearLayout.addView(input, params);
        alertDialog.setView(linearLayout);

        alertDialog.setPositiveButton(R.string.ready,
                (dialog, which) -> {
                    DEVICE_HANDLER.useRfid();
                    onBarcodeListened(input.getText().toString(),0);
                });

        alertDialog.setOnCancelListener(dialog -> DEVICE_HANDLER.useRfid());
        barcodeDialog = alertDialog.show();
        DEVICE_HANDLER.useBarcode();
    }

    private void locate() {
        // The button toggles reading but is ignored while the trigger owns the session. The first
        // press starts a read and takes ownership; a press while reading stops it and clears
        // ownership.
        if (currentRfidMethod != RFID_METHOD.TRIGGER && DEVICE_HANDLER.isDeviceInValidState()) {
            if(!IS_RFID_STARTED) {
                currentRfidMethod = RFID_METHOD.BUTTON;
                RfidService.startAction(this);
                runOnUiThread(() -> {
                    adapter.setShowDeleteButton(false);
                    locateButton.setText(getString(R.string.reception_stop));
                });
            } else {
                RfidService.stopAction(this);
                currentRfidMethod = RFID_METHOD.UNDEFINED;
                runOnUiThread(()-> {
                    adapter.setShowDeleteButton(true);
                    locateButton.setText(getString(R.string.locate));
                });
            }
        }
    }

    /**
     * The Handler is bound to the looper of the calling thread (onCreate runs on the main thread),
     * so each tick runs there about 100 ms after the previous one.
     */
    private void updatePercentBars() {
        new Handler().postDelayed(() -> {
            boolean anyListChanged = false;
            int maxPercent = 0;
            for (ItemToLocateMultiple item : itemsToLocate) {
                // decreaseProgress() is evaluated before the flag, so every item decays on every
                // tick even after one change has already been found.
                if (item.decreaseProgress() || anyListChanged) {
                    anyListChanged = true;
                }
                maxPercent = Math.max(maxPercent, item.getProgress());

            }
            // The list is rebound when any bar changed, or on every tick while reading if the
            // tenant reorder setting is on.
            if (anyListChanged || (Tenant.reorderMultipleLocateProducts() && IS_RFID_STARTED)) {
                runOnUiThread(() -> adapter.setList(itemsToLocate));

            }
            // The tone is driven by the strongest bar; when all bars are at 0, no sound plays.
            if (maxPercent > 0) {
                ToneHelper.playTagLocatedSound(maxPercent);
            }
            if (!isActivityDestroyed) {
                updatePercentBars();
            }
        }, 100);
    }

    private void setDeleteSwipeHelper() {
        // Rows can be swiped left or right to delete them; drag-to-move is disabled by onMove
        // returning false.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT){

            boolean initiated;
            Drawable background;
            Drawable xMark;
            int xMarkMargin;

            // Created lazily on first draw: a red background, the delete icon tinted white, and a
            // margin read from a dimension resource.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(LocateMultipleActivity.this, R.drawable.ic_delete_white_24dp);
                if(xMark != null) {
                    xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
                xMarkMargin = (int) LocateMultipleActivity.this.getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The item is read from the adapter before it is removed there. removeItem then
                // updates the backing lists and the target set.
                int position = viewHolder.getBindingAdapterPosition();
                ItemToLocateMultiple item = adapter.getItem(position);
                adapter.remove(position);
                removeItem(item.getId());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                // Holders that are no longer bound to a position are skipped.
                if(viewHolder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

                if(!initiated) {
                    init();
                }

                // The red area starts at the row's right edge and extends left by dX. With right
                // 1080 and dX -300, it covers 780 to 1080. A right swipe gives a positive dX, so
                // left lies past right and the area is empty.
                background.setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // The icon is treated as square, using its intrinsic width for both sides, and is
                // centered vertically. For a 120 px row and a 48 px icon, its top is at row top +
                // 36. It is right-aligned inside the margin.
                int intrinsicHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight2 = xMark.getIntrinsicWidth();
                int xClipLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xClipRight = itemView.getRight() - xMarkMargin;
                int xClipTop = itemView.getTop() + (intrinsicHeight - intrinsicHeight2) / 2;
                int xClipDown = xClipTop + intrinsicHeight2;
                xMark.setBounds(xClipLeft, xClipTop, xClipRight, xClipDown);

                xMark.draw(c);

                // The superclass then draws the translated row on top of the background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(productsLocateListView);
    }

    private void setDeleteSwipeAnimationHelper() {
        // While the removal animation runs, paints red into the gap that the surrounding rows are
        // sliding to close.
        productsLocateListView.addItemDecoration(new RecyclerView.ItemDecoration(){
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (!initiated) {
                    init();
                }

                // Nothing is painted unless the item animator is running.
                if (parent.getItemAnimator() != null && parent.getItemAnimator().isRunning()) {
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    int left = 0;
                    int right = parent.getWidth();

                    if (parent.getLayoutManager() != null) {
                        // Finds the last child with negative translation, which is moving down,
                        // and the first child with positive translation, which is moving up.
                        final int childCount = parent.getLayoutManager().getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = parent.getLayoutManager().getChildAt(i);
                            if (child != null) {
                                if (child.getTranslationY() < 0) {
                                    // view is coming down
                                    lastViewComingDown = child;
                                } else if (child.getTranslationY() > 0) {
                                    // view is coming up
                                    if (firstViewComingUp == null) {
                                        firstViewComingUp = child;
                                    }
                                }
                            }
                        }
                    }
                    int top = 0;
                    int bottom = 0;
                    // The gap runs between the current translated edges. If the last moving-down
                    // view has bottom 400 and translation -50, top is 350; if the first moving-up
                    // view has top 500 and translation 100, bottom is 600. If neither is found,
                    // the bounds stay 0,0 and nothing is visible.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int)lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int)lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    }
                    else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }

}
