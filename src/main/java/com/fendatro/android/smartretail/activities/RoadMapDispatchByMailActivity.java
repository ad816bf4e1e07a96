/*
 * Runs the road map dispatch screen in one of two flows chosen by Application.CLIENT_ID. When it
 * is 18, stores and mail companies are fetched into multi-choice dialogs, and Continue downloads
 * dispatches for the chosen ids and then opens RoadMapDispatchByStoreAndMailActivity. For any
 * other value, RoadMapDispatchManager lists mail companies, and picking one fades to that
 * company's dispatches, where the user checks dispatches, reads EPC tags by trigger or button, and
 * can add road maps by barcode. Accepted tags only set a flag, which a 100 ms UI-thread poll turns
 * into a list and totals refresh. Finishing runs confirmation, a completeness check, a signature
 * and the upload before local tables are cleared, and after a download the activity restarts
 * itself, carrying the checked dispatch ids in an intent extra.
 */
package com.fendatro.android.smartretail.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.RoadMapDispatchAdapter;
import com.fendatro.android.smartretail.adapters.RoadMapDispatchMailAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.MailCompany;
import com.fendatro.android.smartretail.entities.Store;
import com.fendatro.android.smartretail.enumerators.LOAD_MODE;
import com.fendatro.android.smartretail.enumerators.RFID_METHOD;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.ToneHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.listitems.ItemRoadMapDispatch;
import com.fendatro.android.smartretail.managers.DownloadManager;
import com.fendatro.android.smartretail.managers.RoadMapDispatchManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RoadMapDispatchByMailActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener, BackActionHandler {
    /**
     * Intent extra key under which checked dispatch ids survive the restart done after a download;
     * openRoadMapsList reads them back.
     */
    private static final String EXTRA_CHECKED_DISPATCH_IDS = "extraCheckedDispatchIds";

    //  region Variables.
    private RoadMapDispatchAdapter adapter;
    /**
     * Records whether the running read was started by the hardware trigger or by the on-screen
     * button, so neither input stops a read the other started; stopRfid resets it to UNDEFINED.
     */
    private RFID_METHOD currentRfidMethod = RFID_METHOD.UNDEFINED;

    /**
     * These views, the two layouts below and readButton are looked up only in the mail-list
     * layout, so they stay null when Application.CLIENT_ID is 18.
     */
    private TextView mailCompanyTextView;
    private TextView totalsTextView;
    private TextView column2TextView;
    private TextView column3TextView;

    private ConstraintLayout mailSelectorLayout;
    private ConstraintLayout mailRoadMapsLayout;
    private Button readButton;

    /**
     * Created only in the mail-list flow; the null checks on it in onResume and
     * onCreateOptionsMenu rely on that.
     */
    private RoadMapDispatchManager roadMapDispatchManager;

    /**
     * Assigned in onCreateOptionsMenu and made visible once a tag is accepted or read boxes
     * already exist.
     */
    private MenuItem menuItemFinish;
    private AlertDialog errorDialog;
    private AlertDialog barcodeDialog;
    /**
     * Set by onEpcListened when the manager accepts a tag and cleared by the 100 ms poll in
     * checkReadStatus, which folds any number of reads into one list refresh per tick.
     */
    private boolean newEpcRead;

    // Store and mail company selection fields
    private CardView selectStoresCV;
    private CardView selectedMailCompaniesCV;
    private TextView tvStoresSummary;
    private TextView tvMailCompaniesSummary;
    private Button btnContinue;

    /**
     * storeLabels, storeIds and selectedStores are parallel arrays indexed like the stores list
     * from the last fetch; the company arrays below follow the same rule.
     */
    private CharSequence[] storeLabels;
    private Integer[] storeIds;
    private boolean[] selectedStores;

    private CharSequence[] companyLabels;
    private Integer[] companyIds;
    private boolean[] selectedCompanies;

    /**
     * Ids confirmed with OK in the selection dialogs; they outlive each refetch and are used to
     * re-tick the checkboxes in setupSelectors.
     */
    private List<Integer> selectedStoresIds = new ArrayList<>();
    private List<Integer> selectedCompanyIds = new ArrayList<>();
    //  endregion.

    private int mediumAnimationDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register back press handler.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The selection flow has no inner list to step back from, so back always closes
                // the screen.
                if (Application.CLIENT_ID == 18) {
                    finish();
                } else if (mailRoadMapsLayout != null && mailRoadMapsLayout.getVisibility() == View.VISIBLE) {
                    mailRoadMapsLayout.setVisibility(View.GONE);
                    if (mailSelectorLayout != null) {
                        mailSelectorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
        });

        // A CLIENT_ID of 18 gets the store and mail company selection layout; any other value gets
        // the mail company list with RFID reading.
        if (Application.CLIENT_ID == 18) {
            setContentView(R.layout.activity_road_map_dispatch_selection);

            selectStoresCV = findViewById(R.id.selectStoresCV);
            selectedMailCompaniesCV = findViewById(R.id.selectMailCompaniesCV);
            tvStoresSummary = findViewById(R.id.tvStoresSummary);
            tvMailCompaniesSummary = findViewById(R.id.tvMailCompaniesSummary);
            btnContinue = findViewById(R.id.btn_continue);

            // Make sure the options menu is created.
            invalidateOptionsMenu();

            // Builds the selectors asynchronously once stores and mail companies arrive; until
            // then the cards have no click listeners.
            fetchMailsAndStores();
        } else {
            setContentView(R.layout.activity_road_map_dispatch_by_mail);

            mailSelectorLayout = findViewById(R.id.mailSelectorLayout);
            mailRoadMapsLayout = findViewById(R.id.mailRoadMapsLayout);

            ListView mailListView = findViewById(R.id.mailListView);
            ListView roadMapsListView = findViewById(R.id.roadMapsListView);

            mailCompanyTextView = findViewById(R.id.mailCompanyTextView);
            totalsTextView = findViewById(R.id.totalsTextView);
            readButton = findViewById(R.id.readButton);
            column2TextView = findViewById(R.id.column_2);
            column3TextView = findViewById(R.id.column_3);

            // When the tenant completes EPC reads, the two column headers are relabelled as orders
            // and garments.
            if(Tenant.roadMapDispatchCompletesEpcReads()){
                column2TextView.setText(R.string.Orders);
                column3TextView.setText(R.string.Garments);
            }

            // Retrieve and cache the system's default "medium" animation time.
            mediumAnimationDuration = getResources().getInteger(
                    android.R.integer.config_mediumAnimTime);

            roadMapDispatchManager = new RoadMapDispatchManager( RoadMapDispatchByMailActivity.this);
            // Each row of the mail list calls showMailRoadmaps with its company id.
            List mails = roadMapDispatchManager.getMailItems();
            mailListView.setAdapter(new RoadMapDispatchMailAdapter(mails, this::showMailRoadmaps));

            // Row clicks open the detail screen, while checkbox changes go through
            // verifyCheckboxChange, which may ask before dropping reads.
            adapter = new RoadMapDispatchAdapter(new RoadMapDispatchAdapter.Callback() {
                @Override public void onItemClick(long roadMapDispatchId) { goToDetailActivity(roadMapDispatchId); }
                @Override public void onCheckChanged(int position) { verifyCheckboxChange(position); }
            });
            roadMapsListView.setAdapter(adapter);

            readButton.setOnClickListener(this::readButtonClick);

            // The add button, which opens the manual barcode dialog, is offered only when
            // dispatches are loaded manually.
            if (Application.ROAD_MAP_INFO.getDispatchLoadMode() == LOAD_MODE.MODE_MANUAL) {
                FloatingActionButton fab = findViewById(R.id.addRoadMapButton);
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(this::showAddRoadMapDialog);
            }

            // With dispatches stored, polling for new reads starts. Otherwise a download is
            // offered, and declining it closes the screen; after a successful download the
            // activity restarts and reaches this check again with data.
            if( roadMapDispatchManager.isThereAnyDispatch()) {
                checkReadStatus();
            } else {
                showRoadMapDownloadConfirmation(true);
            }

            if (Application.CLIENT_ID == 1) {
                mailCompanyTextView.setTextSize(13);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reader is reconfigured on every resume: filters are removed, the session is set to
        // S1, the power is set to the road map dispatch value, and RFID mode is chosen over
        // barcode.
        if (Application.DEVICE_HANDLER.isDeviceInValidState()) {
            Application.DEVICE_HANDLER.removeFilters();
            Application.USE_FILTER = false;
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S1);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForRoadMapDispatch());
            Application.DEVICE_HANDLER.useRfid();
        }

        // If boxes were already read, the screen reopens straight on the current company's list,
        // restoring the checks passed in the intent; roadMapDispatchManager is null in the
        // selection flow, hence the check.
        if( roadMapDispatchManager != null && roadMapDispatchManager.areThereReadBoxes() ){
            openRoadMapsList();
            invalidateOptionsMenu();
        }

        // Refresh selection data when returning to this screen
        if (Application.CLIENT_ID == 18) {
            // Refetching on each resume keeps the store and company lists current after returning
            // from the next screen; saved selections are reapplied by id in setupSelectors.
            fetchMailsAndStores();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_road_map_dispatch, menu);

        // Kept so that showConfirmMenuItem and onEpcListened can show it later.
        menuItemFinish = menu.findItem(R.id.item_finish);

        MenuItem menuItemSync = menu.findItem(R.id.item_sync);
        // The sync item is hidden in the selection flow, whose data comes from fetchMailsAndStores
        // instead.
        if (menuItemSync != null && Application.CLIENT_ID == 18) {
            menuItemSync.setVisible(false);
        }

        // Rebuilding the menu shows Finish again whenever read boxes exist.
        if( roadMapDispatchManager != null && roadMapDispatchManager.areThereReadBoxes() ){
            showConfirmMenuItem();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.item_finish) {
            // Starts the chain of confirmation, completeness check, signature and upload; sync
            // offers a new download without closing the screen on No.
            finishRoadMap();
            return true;
        } else if (itemId == R.id.item_sync) {
            showRoadMapDownloadConfirmation(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // region Roadmap selection logic
    /**
     * Receives a barcode read then make the received EPC road map visible
     *
     * @param epc The EPC code
     */
    @Override
    public void onBarcodeListened(String epc, int roadMapDispatchesTotalCount) {
        // Accepts only digit-only input, because it is parsed with Integer.parseInt. A digit
        // string too long for int shows the error dialog. Scans are ignored while the error
        // dialog is up, so repeated bad scans do not stack dialogs.
        if(epc != null && !epc.isEmpty() && TextUtils.isDigitsOnly(epc) && (errorDialog == null || !errorDialog.isShowing()) ){
            int parsedId;
            try {
                parsedId = Integer.parseInt(epc);
            } catch (NumberFormatException e) {
                parsedId = 0;
            }
            // A positive result is the id of the dispatch the scanned number matched; any other
            // result shows the not-allowed error.
            long roadMapDispatchId = roadMapDispatchManager.makeRoadMapVisible(parsedId);

            if( roadMapDispatchId > 0 ){
                // Dialog and list work is posted to the UI thread. The scanned dispatch id is
                // passed along with the currently checked ids, and the expected EPCs are then
                // rebuilt from the new list.
                runOnUiThread(() -> {
                    barcodeDialog.dismiss();
                    loadMailDispatches(roadMapDispatchId);
                    refreshExpectedEpcs();
                });
            } else {
                showErrorMessage();
            }
        }
    }

    /**
     * Builds a dialog with a single text field for typing a road map code by hand, while the
     * device is switched to barcode mode so a scan can be used instead.
     */
    private void showAddRoadMapDialog(View v){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_road_maps));

        int textMargin = 20;
        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(textMargin, textMargin, textMargin, textMargin);

        TextView textView = new TextView(this);
        String multiLineMessage = getString(R.string.add_road_maps_barcode_message);
        textView.setText(multiLineMessage);
        textView.setLayoutParams(textParams);
        textView.setPadding(15,0,10,0);
        containerLayout.addView(textView);

        final EditText epcEditText = new EditText(this);
        epcEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        epcEditText.setHint(R.string.write_tag_barcode);
        epcEditText.setLayoutParams(textParams);
        epcEditText.setGravity(Gravity.START | Gravity.TOP);
        epcEditText.setLines(1);
        epcEditText.setMaxLines(1);
        containerLayout.addView(epcEditText, textParams);

        builder.setView(containerLayout);
        // Typed text takes the same path as a scan, with a count of 0.
        builder.setPositiveButton(R.string.ready, (dialog, which) ->
                onBarcodeListened(epcEditText.getText().toString(), 0));

        // Dismissing the dialog in any way hands the device back to RFID reading.
        builder.setOnDismissListener((dialog) -> Application.DEVICE_HANDLER.useRfid() );

        // Kept so that a successful scan in onBarcodeListened can close it.
        barcodeDialog = builder.show();
        Application.DEVICE_HANDLER.useBarcode();
    }

    /**
     * Show the "Finish" menu item
     */
    private void showConfirmMenuItem(){
        // Posted to the UI thread because it is also reached from onEpcListened.
        runOnUiThread(() -> {
            menuItemFinish.setVisible(true);
            invalidateOptionsMenu();
        });
    }

    private void showRoadMapDownloadConfirmation(boolean finishIfCanceled){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.sync_road_map_reception_confirm) )
                .setMessage(R.string.sync_road_map_dispatch_download_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> downloadRoadMapDispatch() )
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    // Only the initial prompt from onCreate closes the screen on No; the prompt
                    // from the sync menu item keeps it open.
                    if( finishIfCanceled ){
                        finish();
                    }
                } )
                .show();
    }

    private void downloadRoadMapDispatch(){
        // With no dispatches after the download, the user is told so and the screen closes.
        // Otherwise the checked ids are stored in the current intent and the activity restarts
        // with it, so onCreate runs again on the new data and openRoadMapsList can restore the
        // checks.
        downloadRoadMapDispatch(() -> {
            if( !roadMapDispatchManager.isThereAnyDispatch() ){
                new AlertDialog.Builder(RoadMapDispatchByMailActivity.this)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setMessage(R.string.road_map_no_new_dispatches)
                        .setNeutralButton(R.string.ok, (dialog, which) -> finish() )
                        .show();
            } else {
                ArrayList<CheckedDispatchId> checkedDispatchIds = new ArrayList<>();
                for ( long checkedDispatchId : roadMapDispatchManager.getCheckedDispatchIds(adapter.getList())) {
                    checkedDispatchIds.add(new CheckedDispatchId(checkedDispatchId));
                }

                Intent intent = getIntent();
                intent.putParcelableArrayListExtra(EXTRA_CHECKED_DISPATCH_IDS, checkedDispatchIds);
                finish();
                startActivity(intent); // Restart the activity.
            }
        });
    }

    /**
     * Parcelable wrapper for a single dispatch id, so a list of ids fits in an intent extra;
     * writeToParcel and the Parcel constructor must write and read the same single long.
     */
    static class CheckedDispatchId implements Parcelable {

        private long checkedDispatchId;

        public CheckedDispatchId(long checkedDispatchId) {
            this.checkedDispatchId = checkedDispatchId;
        }

        public CheckedDispatchId(Parcel parcel) {
            checkedDispatchId = parcel.readLong();
        }

        public long getCheckedDispatchId() {
            return checkedDispatchId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(checkedDispatchId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by getParcelableArrayListExtra to rebuild each item from its parcel.
         */
        public static final Creator<CheckedDispatchId> CREATOR = new Creator<CheckedDispatchId>() {
            @Override public CheckedDispatchId createFromParcel(Parcel source) { return new CheckedDispatchId(source); }
            @Override public CheckedDispatchId[] newArray(int size) { return new CheckedDispatchId[size]; }
        };
    }
    /**
     * The detail screen receives the id under the key RoadMapDispatchId.
     */
    private void goToDetailActivity(long roadMapDispatchId){
        Intent intent = new Intent(RoadMapDispatchByMailActivity.this, RoadMapDispatchByMailDetailActivity.class);
        intent.putExtra("RoadMapDispatchId", roadMapDispatchId);
        startActivity(intent);
    }

    private void openRoadMapsList(){
        List<Long> checkedDispatchIds = new ArrayList<>();
        // Present only after the restart done by downloadRoadMapDispatch; without it no dispatch
        // starts checked.
        ArrayList<CheckedDispatchId> intentDispatchIds = getIntent().getParcelableArrayListExtra(EXTRA_CHECKED_DISPATCH_IDS);

        if( intentDispatchIds != null ) {
            for ( CheckedDispatchId item : intentDispatchIds) {
                checkedDispatchIds.add(item.getCheckedDispatchId());
            }
        }

        // Reopens the company the manager already holds as current, then swaps the layouts without
        // the fade.
        configureMailDispatches(roadMapDispatchManager.getCurrentMailCompanyId(), checkedDispatchIds);

        mailSelectorLayout.setVisibility(View.GONE);
        mailRoadMapsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens an Alert Dialog and asks the user whether to continue with the finish process or not.
     * If the option is yes, then the reads are checked before uploading, if it's no then nothing happens
     */
    private void finishRoadMap(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(getString(R.string.sync_upload_data) )
                .setMessage(R.string.upload_road_map_dispatch_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    checkReadsAreComplete();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Checks if the current reads are the expected ones and if they aren't it asks the user
     * to continue with the finish process. If it's yes, then the signature dialog is shown, or if not
     * then nothing happens
     */
    private void checkReadsAreComplete(){
        // areReadsComplete decides whether a warning comes first; No on either dialog uploads
        // nothing.
        if( roadMapDispatchManager.areReadsComplete() ){
            showSignatureDialog();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setTitle(getString(R.string.attention) )
                    .setMessage(R.string.upload_road_map_dispatch_incomplete)
                    .setPositiveButton(R.string.yes, (dialog, which) -> showSignatureDialog())
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    private void showSyncOkAlert() {
        // Local dispatch data is cleared as soon as the upload succeeds, before the user confirms
        // the alert.
        roadMapDispatchManager.clearDataFromTables();

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sync_ok)
                .setTitle(R.string.sync_ok_alert)
                .setMessage(R.string.package_sync_ok_to_server)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .show();
    }

    /**
     * Opening a company always starts with no dispatches checked.
     */
    private void showMailRoadmaps(long mailCompanyId){
        configureMailDispatches(mailCompanyId, new ArrayList<>());
        doTransition(mailSelectorLayout , mailRoadMapsLayout );
    }

    private void configureMailDispatches(long mailCompanyId, List<Long> checkedDispatches) {
        // setAndGetMailCompany makes this company the manager's current one, which
        // openRoadMapsList later reads back through getCurrentMailCompanyId.
        MailCompany mailCompany = roadMapDispatchManager.setAndGetMailCompany(mailCompanyId);
        mailCompanyTextView.setText(mailCompany.getDescription());

        // Expected EPCs are rebuilt after the load because they are taken from the adapter's new
        // items.
        loadMailDispatches(checkedDispatches);
        refreshExpectedEpcs();
    }

    /**
     * This overload keeps the current checks, the long overload adds a scanned dispatch to them,
     * and the list overload does the load. Checked ids are read from the adapter before its list
     * is replaced, so checks survive the refresh.
     */
    private void loadMailDispatches() {
        loadMailDispatches(roadMapDispatchManager.getCheckedDispatchIds(adapter.getList())); // Refresh.
    }

    private void loadMailDispatches(long roadMapDispatchId){
        List<Long> checkedDispatches = roadMapDispatchManager.getCheckedDispatchIds(adapter.getList()); // Refresh.
        checkedDispatches.add(roadMapDispatchId); // Add.
        loadMailDispatches(checkedDispatches);
    }

    private void loadMailDispatches(List<Long> checkedDispatches) {
        // Totals and the read button are computed from the adapter list, so both are refreshed
        // after it is replaced.
        List<ItemRoadMapDispatch> roadMapDispatches = roadMapDispatchManager.getMailDispatches(checkedDispatches);
        adapter.setList(roadMapDispatches);

        refreshTotals();
        refreshButtonState();
    }

    // region Animations
    private void doTransition(ConstraintLayout fromLayout, ConstraintLayout toLayout){
        // Cross-fades the two layouts; the target starts fully transparent so it does not flash in
        // before fading.
        toLayout.setAlpha(0f);
        toLayout.setVisibility(View.VISIBLE);
        // The listener is cleared because a view's property animator is reused, and an end
        // listener left from an earlier transition would otherwise hide this layout when its fade
        // ends.
        toLayout.animate()
                .alpha(1f)
                .setDuration(mediumAnimationDuration)
                .setListener(null);

        // The source layout is set to GONE only when its fade ends, so it stays in place during
        // the animation.
        fromLayout.animate()
                .alpha(0f)
                .setDuration(mediumAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fromLayout.setVisibility(View.GONE);
                    }
                });
    }
    // endregion

    // region RFID Logic
    @Override
    public void onTriggerPressed() {
        // Trigger reads are ignored while a button read runs, and start only when readButton is
        // enabled, which refreshButtonState allows only with at least one dispatch checked.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed) {
            if (!Application.IS_RFID_STARTED) {
                if (readButton != null && readButton.isEnabled()) {
                    currentRfidMethod = RFID_METHOD.TRIGGER;
                    startRfid();
                    runOnUiThread(() -> readButton.setText(getString(R.string.reception_reading)));
                }
            }
        }
    }

    @Override
    public void onTriggerReleased() {
        // Releasing the trigger stops any running read unless the button started it.
        if (currentRfidMethod != RFID_METHOD.BUTTON && !isActivityDestroyed) {
            if (Application.IS_RFID_STARTED)
                stopRfid();
        }
    }

    /**
     * this method stops the rfid reader
     */
    private void stopRfid(){
        RfidService.stopAction(this);
        // Clearing the method lets either input start the next read.
        currentRfidMethod = RFID_METHOD.UNDEFINED;
        runOnUiThread(() -> readButton.setText(getString(R.string.reception_start)));
    }

    /**
     * this method starts the rfid reader
     */
    private void startRfid(){
        RfidService.startAction(this);
    }

    /**
     * This method is invoked when the read button is pressed,
     * it start or stop the RFID reader depending on the reader status.
     */
    public void readButtonClick(View v){
        // The button toggles between start and stop, but does nothing while a trigger read is in
        // progress or while the device is not in a valid state.
        if (currentRfidMethod != RFID_METHOD.TRIGGER && Application.DEVICE_HANDLER.isDeviceInValidState()) {
            if (!Application.IS_RFID_STARTED) {
                currentRfidMethod = RFID_METHOD.BUTTON;
                startRfid();
                runOnUiThread(() -> readButton.setText(getString(R.string.reception_stop)) );
            } else {
                stopRfid();
            }
        }
    }

    /**
     * Receives a valid EPC then this checks the EPC and try to add it to the list
     * @param epc The received EPC
     * @param deviceId Device id that reads the received EPC
     */
    @Override
    public void onEpcListened(String epc, String deviceId) {
        if (!isActivityDestroyed) {
            // Tags are dropped while the error dialog is showing.
            if (errorDialog == null || !errorDialog.isShowing()) {
                // Only tags the manager accepts show the finish item and flag the list for
                // refresh; the reload itself happens later in the checkReadStatus poll rather than
                // on this callback.
                if(roadMapDispatchManager.processEpc(epc)){
                    if (!menuItemFinish.isVisible()) {
                        showConfirmMenuItem();
                    }
                    newEpcRead = true;
                }
            }
        }
    }

    private void refreshTotals(){
        // Sums only checked dispatches: checked rows with 4 of 10 and 5 of 5 read, plus an
        // unchecked row, give 9 / 15.
        int totalTags = 0;
        int readTags = 0;
        for (ItemRoadMapDispatch item: adapter.getList()) {
            if( item.isChecked() ){
                totalTags += item.getTotal();
                readTags += item.getRead();
            }
        }

        final int finalTotalTags = totalTags;
        final int finalReadTags = readTags;
        // Locale.US keeps the digits in the same format whatever the device locale.
        runOnUiThread( () -> totalsTextView.setText(String.format(Locale.US, "%d / %d", finalReadTags, finalTotalTags)));
    }

    private void refreshButtonState(){
        // There are three states. With no dispatches the button asks to add one, with dispatches
        // but none checked it asks to select one, and otherwise reading is enabled.
        if( adapter.getList().size() == 0 ){
            readButton.setEnabled(false);
            readButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            readButton.setText(R.string.road_map_dispatch_button_add);
        } else {
            List<Long> checkedDispatches = roadMapDispatchManager.getCheckedDispatchIds(adapter.getList());
            if( checkedDispatches.size() == 0 ){
                readButton.setEnabled(false);
                readButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                readButton.setText(R.string.road_map_dispatch_button_select);
            } else {
                readButton.setEnabled(true);
                readButton.setBackgroundColor(getResources().getColor(R.color.colorEnabled));
                readButton.setText(R.string.reception_start);
            }
        }
    }

    private void refreshExpectedEpcs(){
        // The manager rebuilds its expected tags from the adapter's items, and totals and button
        // state then follow.
        roadMapDispatchManager.refreshExpectedEpcs(adapter.getList());
        refreshTotals();
        refreshButtonState();
    }

    private void verifyCheckboxChange(int position){
        // Runs after the checkbox has changed, so an unchecked item here was just unchecked by the
        // user.
        ItemRoadMapDispatch itemRoadMapDispatch = adapter.getList().get(position);
        // Unchecking a dispatch that already has reads asks first, because Yes deletes those
        // reads.
        if( !itemRoadMapDispatch.isChecked() && itemRoadMapDispatch.getRead() > 0 ){
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_alert_confirm)
                    .setTitle(getString(R.string.attention) )
                    .setMessage(R.string.road_map_dispatch_uncheck_warning)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        // Reads are cleared before reloading so that the row and the totals show
                        // zero. The menu is then rebuilt, which runs onCreateOptionsMenu again.
                        roadMapDispatchManager.clearDispatchReads(itemRoadMapDispatch.getId());
                        loadMailDispatches();
                        refreshExpectedEpcs();
                        invalidateOptionsMenu();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        // No re-checks the item, keeps its reads, and redraws the list.
                        itemRoadMapDispatch.setChecked(true);
                        adapter.notifyDataSetChanged();
                        refreshExpectedEpcs();
                    })
                    .show();
        } else {
            refreshExpectedEpcs();
        }
    }

    /**
     * This method shows an alert telling that the road map is not allowed to be dispatched
     */
    private void showErrorMessage(){
        // Kept so that scans and tags are ignored while it is showing.
        errorDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_alert_confirm)
                .setTitle(R.string.warning_title)
                .setMessage(R.string.road_map_not_allowed_to_dispatch)
                .setPositiveButton(R.string.ok, (alert, whichButton) -> alert.dismiss())
                .show();
    }

    private void checkReadStatus() {
        // The Handler is bound to the thread calling this method, which is the UI thread when
        // called from onCreate, so list reloads run there even when tags arrive on another thread.
        final Handler checkReadStatusHandler = new Handler();

        // Reposts itself every 100 ms until the activity is destroyed. Each tick reloads the list
        // and plays one tone if any tag was accepted since the previous tick.
        checkReadStatusHandler.post(new Runnable() {
            public void run() {
                if (isActivityDestroyed) {
                    return;
                }

                if (newEpcRead) {
                    loadMailDispatches();
                    ToneHelper.playTagFoundSound();
                    newEpcRead = false;
                }

                checkReadStatusHandler.postDelayed(this, 100);
            }
        });
    }
    // endregion

    //region Signature Dialog
    private void showSignatureDialog(){
        // Captures the signature image first, then calls uploadRoadMapDispatch, and on success
        // showSyncOkAlert clears the tables and closes the screen.
        showSignatureDialog("roadMapReceptionImage.png", () -> uploadRoadMapDispatch(this::showSyncOkAlert));
    }
    // endregion

    // region Mail + Stores selection
    private void fetchMailsAndStores() {
        // The sync listener is left empty and results arrive through the second callback. Success
        // builds the selectors, while an error shows the message and closes the screen.
        downloadRoadMapDispatchByCompaniesAndStores(new BaseSyncActivity.OnSyncFinishedOrFailedListener() {
            @Override
            public void OnSyncFinished() {
            }

            @Override
            public void OnSyncFailed() {
            }
        }, new DownloadManager.MailsAndStoresCallback() {
            @Override
            public void onSuccess(List<Store> stores, List<MailCompany> mailCompanies) {
                setupSelectors(stores, mailCompanies);
            }

            @Override
            public void onError(String message) {
                new AlertDialog.Builder(RoadMapDispatchByMailActivity.this)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(getString(R.string.sync_error))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                        .show();
            }
        });
    }

    private void setupSelectors(List<Store> stores, List<MailCompany> mailCompanies) {
        // Math.toIntExact throws ArithmeticException if an id does not fit in an int.
        storeLabels = new CharSequence[stores.size()];
        storeIds = new Integer[stores.size()];
        for (int i = 0; i < stores.size(); i++) {
            storeLabels[i] = stores.get(i).getDescription();
            storeIds[i] = Math.toIntExact(stores.get(i).getId());
        }

        companyLabels = new CharSequence[mailCompanies.size()];
        companyIds = new Integer[mailCompanies.size()];
        for (int i = 0; i < mailCompanies.size(); i++) {
            companyLabels[i] = mailCompanies.get(i).getDescription();
            companyIds[i] = Math.toIntExact(mailCompanies.get(i).getId());
        }

        // Initialize selections if missing or sized differently
        if (selectedStores == null || selectedStores.length != stores.size()) {
            selectedStores = new boolean[stores.size()];
        }
        if (selectedCompanies == null || selectedCompanies.length != mailCompanies.size()) {
            selectedCompanies = new boolean[mailCompanies.size()];
        }

        // Clear previous selections
        Arrays.fill(selectedStores, false);
        Arrays.fill(selectedCompanies, false);

        // Re-select based on saved IDs
        Set<Integer> savedStoreIds = new HashSet<>(selectedStoresIds);
        for (int i = 0; i < storeIds.length; i++) {
            if (savedStoreIds.contains(storeIds[i])) {
                selectedStores[i] = true;
            }
        }

        Set<Integer> savedCompanyIds = new HashSet<>(selectedCompanyIds);
        for (int i = 0; i < companyIds.length; i++) {
            if (savedCompanyIds.contains(companyIds[i])) {
                selectedCompanies[i] = true;
            }
        }

        // Listeners are set only here, so the cards do nothing until the first fetch succeeds.
        selectStoresCV.setOnClickListener(v -> showSelectStoresDialog());
        selectedMailCompaniesCV.setOnClickListener(v -> showSelectMailCompaniesDialog());

        btnContinue.setOnClickListener(v -> {
            // At least one store or one mail company must be chosen before continuing.
            if (selectedStoresIds.isEmpty() && selectedCompanyIds.isEmpty()) {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_alert_confirm)
                        .setTitle(getString(R.string.attention))
                        .setMessage(R.string.select_at_least_one_destination)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return;
            }
            // Disabled until the download completes, so that repeated taps cannot start a second
            // download.
            v.setEnabled(false);

            // Copies of the selected IDs
            List<Integer> selectedStoresCopy = new ArrayList<>(selectedStoresIds);
            List<Integer> selectedCompaniesCopy = new ArrayList<>(selectedCompanyIds);
            
            downloadRoadMapDispatchEquus(() -> {
                // On completion the button is re-enabled and the store-and-mail screen opens.
                v.setEnabled(true);
                Intent intent = new Intent(RoadMapDispatchByMailActivity.this, RoadMapDispatchByStoreAndMailActivity.class);
                startActivity(intent);
            }, selectedStoresCopy, selectedCompaniesCopy);
        });
    }

    private void showSelectStoresDialog() {
        // If nothing has been fetched yet, or the list is empty, an info alert replaces the
        // dialog.
        if (storeLabels == null || storeLabels.length == 0) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_info)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.there_are_no_stores_with_packages_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.select_stores)
                .setMultiChoiceItems(storeLabels, selectedStores, (dialog, which, isChecked) -> {
                    selectedStores[which] = isChecked;
                })
                .setNeutralButton(R.string.clean_selection, (dialog, which) -> {
                    // Clear empties both the ticks and the saved ids, and updates the summary at
                    // once.
                    Arrays.fill(selectedStores, false);
                    selectedStoresIds.clear();
                    updateStoresSummary();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    selectedStoresIds.clear();
                    for (int i = 0; i < selectedStores.length; i++) {
                        if (selectedStores[i]) selectedStoresIds.add(storeIds[i]);
                    }
                    updateStoresSummary();
                })
                .show();
    }

    private void showSelectMailCompaniesDialog() {
        // Follows the same rules as the store dialog, with the company arrays and
        // selectedCompanyIds.
        if (companyLabels == null || companyLabels.length == 0) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_info)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.there_are_no_mail_companies_with_packages_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_mails)
                .setMultiChoiceItems(companyLabels, selectedCompanies, (dialog, which, isChecked) -> {
                    // Ticks go straight into selectedCompanies, and selectedCompanyIds is rebuilt
                    // from them only on OK.
                    selectedCompanies[which] = isChecked;
                })
                .setNeutralButton(R.string.clean_selection, (dialog, which) -> {
                    Arrays.fill(selectedCompanies, false);
                    selectedCompanyIds.clear();
                    updateMailCompaniesSummary();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    selectedCompanyIds.clear();
                    for (int i = 0; i < selectedCompanies.length; i++) {
                        if (selectedCompanies[i]) selectedCompanyIds.add(companyIds[i]);
                    }
                    updateMailCompaniesSummary();
                })
                .show();
    }

    private void updateStoresSummary() {
        tvStoresSummary.setText(buildSummary(storeLabels, selectedStores));
    }

    private void updateMailCompaniesSummary() {
        tvMailCompaniesSummary.setText(buildSummary(companyLabels, selectedCompanies));
    }

    /**
     * Joins the ticked labels in list order, so labels A, B and C with A and C ticked give "A, C";
     * with none ticked it returns the select_destination text. labels and selected must be the
     * same length.
     */
    private String buildSummary(CharSequence[] labels, boolean[] selected) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if (selected[i]) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(labels[i]);
            }
        }
        if (sb.length() > 0) return sb.toString();
        return getString(R.string.select_destination);
    }
    // endregion
}
