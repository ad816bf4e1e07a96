package com.fendatro.android.smartretail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.adapters.AutoCompleteAdapter;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.dialogs.LocateItemDialog;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;
import com.fendatro.android.smartretail.enumerators.RFID_SESSION;
import com.fendatro.android.smartretail.helpers.DialogsHelper;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;
import com.fendatro.android.smartretail.interfaces.BarcodeListener;
import com.fendatro.android.smartretail.interfaces.EpcListener;
import com.fendatro.android.smartretail.interfaces.TriggerListener;
import com.fendatro.android.smartretail.managers.ItemToLocateManager;
import com.fendatro.android.smartretail.managers.LocateManager;
import com.fendatro.android.smartretail.services.RfidService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProductLocateActivity extends BaseReceiverActivity implements EpcListener, TriggerListener, BarcodeListener, BackActionHandler
{
    //region Variables globales
    private AutoCompleteTextView productModelAutoComplete;

    private ItemToLocateManager itemToLocateManager;
    protected LocateItemDialog locateDialog;
    protected LocateManager locateManager;

    private List<ProductModel> productModelList;

    private Spinner colorSpinner;
    private Spinner sizeSpinner;

    private TextView colorLabel;
    private TextView sizeLabel;
    private TextView skuLabel;
    private TextView skuTextView;

    private Button locateButton;

    private long selectedProductId;
    private long selectedProductModelId;
    private long selectedColorId;
    private long selectedSizeId;

    private static String SELECT_MESSAGE;
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_locate);

        // This string is kept in a static field and used as the description of the placeholder
        // entries. It is set here, before any spinner is built.
        SELECT_MESSAGE = getString(R.string.select_combo);

        locateButton = findViewById(R.id.locate_button);

        //region Variables de los controles
        productModelAutoComplete = findViewById(R.id.productmodel_code);

        colorSpinner = findViewById(R.id.color_spinner);
        sizeSpinner = findViewById(R.id.size_spinner);

        skuLabel = findViewById(R.id.sku_label);
        skuTextView = findViewById(R.id.sku_TextView);
        colorLabel = findViewById(R.id.color_label);
        sizeLabel = findViewById(R.id.size_label);
        //endregion

        //region Control borrado de los controles
        colorLabel.setVisibility(View.GONE);
        colorSpinner.setVisibility(View.GONE);
        sizeLabel.setVisibility(View.GONE);
        sizeSpinner.setVisibility(View.GONE);
        skuLabel.setVisibility(View.GONE);
        skuTextView.setVisibility(View.GONE);
        //endregion

        setLocateButtonDisable();

        //region Creando el objeto que va a manejar y consultar toda la informacion a mostrar por pantalla para la seleccion del producto
        itemToLocateManager = new ItemToLocateManager(this);
        //endregion

        // Manejadores para los botones
        if (Tenant.hasProductLocationWithImagePreview())
        {
            locateButton.setText(R.string.select);
            locateButton.setOnClickListener(view -> locateProductWithImagePreview());
        }
        else
        {
            locateButton.setOnClickListener(view -> locateProduct());
        }

        locateManager = new LocateManager(this);

        // Cancelling from the dialog runs cancelProcess, which stops RFID and resets the whole
        // selection.
        locateDialog = new LocateItemDialog(this, this::cancelProcess);
        locateDialog.setManager(locateManager);

        String productCode = getIntent().getStringExtra("productCode");

        // The product code arriving with the launching intent is routed through the barcode path,
        // so the screen can open with a product already selected. When the extra is missing or
        // empty, onBarcodeListened returns at once and the screen starts blank.
        onBarcodeListened(productCode, 1);

        // Añadiendo todos los product model al autocompletar en un hilo aparte
        Thread threadConfiguringView = new Thread(this::configureProductModelTextView);
        // Loading every product model for the autocomplete runs off the UI thread. Its results are
        // handed back to the UI thread before the adapter is attached.
        threadConfiguringView.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (Application.DEVICE_HANDLER.isDeviceInValidState())
        {
            Application.USE_FILTER = true;
            // Locating runs with the filter on, session S0 and the locating power level, and
            // starts in barcode mode. These settings are reapplied on every resume, because other
            // screens may have changed the shared device handler.
            Application.DEVICE_HANDLER.setSession(RFID_SESSION.SESSION_S0);
            Application.DEVICE_HANDLER.setPower(Application.CONFIG_INFO.POWER_CONFIG.getPowerForLocating());
            Application.DEVICE_HANDLER.useBarcode();
        }
    }

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_locate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.item_barcode:
                DialogsHelper.getManualBarcodeDialog(this, this);
                return true;
            case R.id.item_cancel:
                cancelProcess();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region Eventos
    @Override
    public void onBarcodeListened(String barcode, int barcodeFormatId)
    {
        if (barcode == null || barcode.isEmpty())
        {
            return;
        }

        runOnUiThread(() ->
        {
            // El codigo del modelo del producto
            String productCode;
            // La informacion del producto
            ProductInfo productInfo;

            if (!Tenant.hasUniqueProducts())
            {
                // Obteniendo el texto del producto del codigo de barra
                productInfo = Application.BARCODE_INFO.getProductInfo(barcode);
                if (productInfo == null)
                {
                    showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                    return;
                }
                // Obtener los id de todos los elementos seleccionados
                selectedProductId = productInfo.getId();
                // Si es producto unico
                if (locateManager.isProductUnique(selectedProductId))
                {
                    // Se desbloquean los controles
                    unlockSelectionControls();
                    // Se pone en cero para producto unico
                    selectedProductId = 0;
                }
                else
                {
                    // En caso contrario dejamos bloqueados los controles hasta que el proceso de mostrar todo este configurado
                    lockSelectionControls();
                }
            }

            // Ahora como producto busca por el Modelo. Viniendo productModelCode
            productCode = Application.BARCODE_INFO.getProductModelCode(barcode);
            if (productCode == null || productCode.isEmpty())
            {
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }

            // Ahora llenamos para el texview con los modelos del productModelCode
            productModelList = itemToLocateManager.getProductModels(productCode);
            if (productModelList == null || productModelList.size() == 0)
            {
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }

            // Ahora le vamos a llenar la informacion para el color, size y sku
            productInfo = Application.BARCODE_INFO.getProductInfo(barcode);
            if (productInfo == null)
            {
                showAlertDialogError(getString(R.string.product_doesnt_exist) + " " + barcode);
                return;
            }

            selectedProductModelId = productInfo.getProductModelId();
            selectedColorId = productInfo.getColorId();
            selectedSizeId = productInfo.getSizeId();

            ProductModel productModel = locateManager.getProductModel(selectedProductModelId);

            // Filling the field programmatically can open the suggestion list, so it is dismissed
            // straight away.
            productModelAutoComplete.setText(productModel.toString());
            productModelAutoComplete.dismissDropDown();

            process();
        });
    }

    @Override
    public void onTriggerPressed()
    {
        // No se procesa si la actividad fue destruida
        if (isActivityDestroyed || !Application.DEVICE_HANDLER.isDeviceInValidState())
        {
            return;
        }
        // The dialog is switched into locating mode before reading starts, so it is ready when the
        // first EPCs arrive. Both trigger events are ignored once the activity is destroyed or the
        // device is not in a valid state.
        locateDialog.setLocating(true);
        RfidService.startAction(this);
    }

    @Override
    public void onTriggerReleased()
    {

        // No se procesa si la actividad fue destruida
        if (isActivityDestroyed || !Application.DEVICE_HANDLER.isDeviceInValidState())
        {
            return;
        }
        locateDialog.setLocating(false);
        RfidService.stopAction(this);
    }

    @Override
    public void onEpcListened(String epc, String epcData)
    {
        // No se procesa si la actividad fue destruida
        if (isActivityDestroyed)
        {
            return;
        }
        // Pasando el epc al dialogo de localizar item
        if (locateDialog != null && locateDialog.isShowing())
        {
            locateDialog.handleEpc(epc, epcData);
        }
    }

    //endregion

    //region Manejadores
    private void unlockSelectionControls()
    {
        productModelAutoComplete.setEnabled(true);
        productModelAutoComplete.setClickable(true);

        colorSpinner.setEnabled(true);
        colorSpinner.setClickable(true);

        sizeSpinner.setEnabled(true);
        sizeSpinner.setClickable(true);
    }

    private void lockSelectionControls()
    {
        productModelAutoComplete.setEnabled(false);
        productModelAutoComplete.setClickable(false);

        colorSpinner.setEnabled(false);
        colorSpinner.setClickable(false);

        sizeSpinner.setEnabled(false);
        sizeSpinner.setClickable(false);
    }

    private void cancelProcess()
    {
        // Si esta localizando para esto sin esperar
        Application.DEVICE_HANDLER.stopRfid();

        productModelAutoComplete.setText("");
        colorSpinner.setSelection(0);
        sizeSpinner.setSelection(0);

        //region Control borrado de los controles
        colorLabel.setVisibility(View.GONE);
        colorSpinner.setVisibility(View.GONE);
        sizeLabel.setVisibility(View.GONE);
        sizeSpinner.setVisibility(View.GONE);
        skuLabel.setVisibility(View.GONE);
        skuTextView.setVisibility(View.GONE);
        //endregion

        selectedProductId = 0;
        selectedProductModelId = 0;
        selectedColorId = 0;
        selectedSizeId = 0;

        setLocateButtonDisable();

        // The reader goes back to barcode mode, so the next scan can start a new selection.
        Application.DEVICE_HANDLER.useBarcode();

        // Se desbloquean los controles
        unlockSelectionControls();
    }

    private void configureProductModelTextView()
    {
        AutoCompleteAdapter<ProductModel> productModelAutoCompleteAdapter = new AutoCompleteAdapter<>
                (this, android.R.layout.simple_dropdown_item_1line, itemToLocateManager.getProductModels());

        // The adapter is built on the background thread but has to be attached on the UI thread.
        // The click listener below is registered from the background thread.
        runOnUiThread(() -> productModelAutoComplete.setAdapter(productModelAutoCompleteAdapter));

        productModelAutoComplete.setOnItemClickListener((parent, view, position, id) ->
        {
            ProductModel productModel = (ProductModel) parent.getItemAtPosition(position);

            selectedProductModelId = productModel.getId();
            selectedColorId = 0;
            selectedSizeId = 0;

            // The full model list for the clicked code is reloaded, because process() builds its
            // color and size lists from every model that shares that code. An empty result leaves
            // the previous selection state untouched.
            productModelList = itemToLocateManager.getProductModels(productModel.getCode());
            // Si no existe el product model code
            if (productModelList == null || productModelList.size() == 0)
            {
                return;
            }

            process();
        });
    }

    private void configureColorSpinner(ArrayList<Long> productModelList)
    {
        // Obteniendo una lista de los colores de todos los productModel
        List<Color> colorList = itemToLocateManager.getColorsFromProductModel(productModelList);

        if (colorList == null || colorList.size() == 0)
        {
            return;
        }

        // Agregando un color por defecto
        Color colorTemp = new Color();
        colorTemp.setDescription(SELECT_MESSAGE);
        colorTemp.setCode("");

        // The placeholder goes at position 0 and has no id set, so picking it leaves
        // selectedColorId at 0 and keeps the button disabled. Because of this offset, every real
        // color sits one position later than it does in the manager's list.
        colorList.add(0, colorTemp);

        // Creando el Adapter
        ArrayAdapter<Color> adapter = new ArrayAdapter<Color>(ProductLocateActivity.this, R.layout.custom_spinner_layout, colorList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView color = (TextView) super.getView(position, convertView, parent);
                Color item = getItem(position);

                if (item != null)
                {
                    color.setText(item.toString());
                }
                return color;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Color color = (Color) parent.getItemAtPosition(position);
                selectedColorId = color.getId();

                if (selectedColorId == 0)
                {
                    setLocateButtonDisable();
                    return;
                }

                // Para que se actualice el control del tamaño y el quiebre del producto
                if (Tenant.hasSize())
                {
                    // The size spinner is rebuilt for the chosen color, so only sizes that exist
                    // for that color can be offered. This also rewrites the size listener with the
                    // new colorId.
                    configureSizeSpinner(productModelList, selectedColorId);
                }
                else
                {
                    // Sin tamaños basta con el color para localizar
                    setLocateButtonEnable();
                    return;
                }

                // Para que se actualice el codigo de producto si es colorsize
                Size theSize = (Size) sizeSpinner.getSelectedItem();
                // The check against SELECT_MESSAGE and the id check both exclude the placeholder
                // entry.
                if (theSize != null && !theSize.getCode().equals(SELECT_MESSAGE) && theSize.getId() != 0)
                {
                    selectedSizeId = theSize.getId();
                    // Se habilita el boton
                    setLocateButtonEnable();
                }
                // Dejando visible el tamaño
                sizeLabel.setVisibility(View.VISIBLE);
                sizeSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The adapter has to be attached before setSelection, otherwise there is nothing to
        // select. Restoring the selection fires onItemSelected, which then chains into the size
        // spinner and the button state.
        colorSpinner.setAdapter(adapter);
        // Si tiene un color seleccionado entonces se muestra automaticamente
        if (selectedColorId != 0)
        {
            for (Color color : colorList)
            {
                if (color.getId() == selectedColorId)
                {
                    // indexOf is taken on colorList, which already contains the placeholder, so
                    // the index matches the spinner position.
                    colorSpinner.setSelection(colorList.indexOf(color));
                }
            }
        }
    }

    private void configureSizeSpinner(ArrayList<Long> productModelList, long colorId)
    {
        List<Size> sizeList = itemToLocateManager.getSizesFromProductModel(productModelList, colorId);

        if (sizeList == null || sizeList.size() == 0)
        {
            return;
        }

        Size sizeTemp = new Size();
        sizeTemp.setDescription(SELECT_MESSAGE);
        sizeTemp.setCode("");
        skuLabel.setVisibility(View.GONE);
        skuTextView.setVisibility(View.GONE);

        // This is the same placeholder scheme as for colors. A size id of 0 means nothing has been
        // chosen yet.
        sizeList.add(0, sizeTemp);

        // Creando el Adapter
        ArrayAdapter<Size> adapter = new ArrayAdapter<Size>(ProductLocateActivity.this, R.layout.custom_spinner_layout, sizeList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView size = (TextView) super.getView(position, convertView, parent);
                Size item = getItem(position);

                if (item != null)
                {
                    size.setText(item.toString());
                }
                return size;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Size size = (Size) parent.getItemAtPosition(position);
                selectedSizeId = size.getId();

                // The button is enabled only when a size and, if the tenant uses colors, a color
                // have been chosen. Otherwise it is disabled, which also hides the SKU.
                if (selectedSizeId != 0 && (colorId != 0 || !Tenant.hasColor()))
                {
                    setLocateButtonEnable();
                }
                else
                {
                    setLocateButtonDisable();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        sizeSpinner.setAdapter(adapter);
        // Si tiene un tamaño seleccionado entonces se muestra automaticamente
        if (selectedSizeId != 0)
        {
            for (Size size : sizeList)
            {
                if (size.getId() == selectedSizeId)
                {
                    // sizeList already includes the placeholder, so indexOf lines up with the
                    // spinner position.
                    sizeSpinner.setSelection(sizeList.indexOf(size));
                }
            }
        }
    }

    // Muestra el SKU del producto seleccionado
    private void setSkuVisibility()
    {
        skuLabel.setVisibility(View.VISIBLE);
        skuTextView.setVisibility(View.VISIBLE);

        // If the chosen model, color and size combination has no product, a message is shown in
        // place of a SKU code.
        final Product product = itemToLocateManager.getProduct(selectedProductModelId, selectedColorId, selectedSizeId);
        if (product != null)
        {
            skuTextView.setText(product.getCode());
        }
        else
        {
            skuTextView.setText(getString(R.string.selected_product_doesnt_exist));
        }
    }

    private void process()
    {
        // Llenando un array para enviarle los ids productModel a todos los metodos privados
        ArrayList<Long> productModelIds = new ArrayList<>();
        // process() expects productModelList to be non-empty. Both callers return before this
        // point when it is null or empty.
        for (ProductModel productModel : productModelList)
        {
            productModelIds.add(productModel.getId());
        }

        if (Tenant.hasColor())
        {
            colorLabel.setVisibility(View.VISIBLE);
        }

        if (Tenant.hasColor())
        {
            colorSpinner.setVisibility(View.VISIBLE);
        }

        // A failure while building the spinners is only printed, and the method goes on to update
        // the button state.
        try
        {
            // Color
            if (Tenant.hasColor())
            {
                configureColorSpinner(productModelIds);
            }

            // Size
            if (Tenant.hasSize())
            {
                // Sizes are first loaded with colorId 0. Because that listener captures colorId,
                // it keeps the locate button disabled until a color is chosen when the tenant
                // uses colors. Choosing a color calls configureSizeSpinner again with the real
                // color id.
                configureSizeSpinner(productModelIds, 0);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Sin color ni size se puede localizar directamente
        if (!Tenant.hasSize() && !Tenant.hasColor())
        {
            setLocateButtonEnable();
        }
    }

    //endregion

    //region Helpers
    protected Product selectProduct()
    {
        final Product product = itemToLocateManager.getProduct(selectedProductModelId, selectedColorId, selectedSizeId);

        // A null result means the selected combination has no product. The user sees an error, and
        // both locate paths stop there.
        if (product == null)
        {
            showAlertDialogError(R.string.selected_product_doesnt_exist);
            return null;
        }

        return product;
    }

    private void locateProductWithImagePreview()
    {
        if (!Application.DEVICE_HANDLER.isDeviceInValidState())
        {
            return;
        }

        // Si se encontro el producto solo tenemos que mandar los id para que se consulte por el id el producto
        final Product product = selectProduct();
        if (product != null)
        {
            // The preview screen receives the resolved product id together with the selection ids.
            selectedProductId = product.getId();

            final Intent intent = new Intent(this, ProductLocateWithPreviewImage.class);
            intent.putExtra("ProductId", selectedProductId);
            intent.putExtra("ProductModelId", selectedProductModelId);
            intent.putExtra("ColorId", selectedColorId);
            intent.putExtra("SizeId", selectedSizeId);
            startActivity(intent);
        }
    }

    private void locateProduct()
    {
        if (!Application.DEVICE_HANDLER.isDeviceInValidState())
        {
            return;
        }

        final Product product = selectProduct();
        if (product != null)
        {
            final HashSet<String> targets = new HashSet<>();

            // Each client id selects its own way of building EPC targets. Client 13 uses SGTIN
            // regexes built from model, color and size.
            if (Application.CLIENT_ID == 13)
            {
                // Con esto usamos el epc regex SGTIN
                targets.addAll(Application.EPC_INFO.getSgtinEpcRegexList(product.getProductModelId(), product.getColorId(), product.getSizeId()));
            }
            else
            {
                // Si hay productos unicos se usan las targets por modelo, color y size
                if (Tenant.hasUniqueProducts())
                {
                    // With unique products, tags are matched by model, color and size instead of
                    // by a single product id.
                    targets.addAll(Application.EPC_INFO.getEpcRegexList(null, product.getProductModelId(), product.getColorId(), product.getSizeId()));

                    // For these client ids, the EPCs registered for the product are also handed to
                    // the locate manager. This only happens when the list is not empty.
                    if (Application.CLIENT_ID == 21 || Application.CLIENT_ID == 3 || Application.CLIENT_ID == 12)
                    {
                        // Buscando por epc definidos en el tag info para estos clientes
                        List<String> customEpcList = Application.EPC_INFO.getCustomEpcByProductId(product.getId());
                        if (!customEpcList.isEmpty())
                        {
                            final HashSet<String> customEpcSet = new HashSet<>(customEpcList);
                            locateManager.setCustomEpcTargets(customEpcSet);
                        }
                    }
                }
                else
                {
                    // La id del producto puede ser que no exista cuando es producto unico
                    targets.addAll(Application.EPC_INFO.getEpcRegexList(selectedProductId == 0 ? product.getId() : selectedProductId));
                }
            }

            // Usa las targets ya calculadas
            locateManager.setTargets(targets);
            Application.DEVICE_HANDLER.useRfid();
            locateDialog.show();
        }
    }

    private void setLocateButtonEnable()
    {
        locateButton.setEnabled(true);
        locateButton.setBackgroundColor(getResources().getColor(R.color.colorEnabled));
        // Enabling the button also fills in and shows the SKU, so the SKU is visible exactly when
        // locating is possible.
        setSkuVisibility();
    }

    private void setLocateButtonDisable()
    {
        locateButton.setEnabled(false);
        locateButton.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        // Disabling the button hides the SKU, keeping the SKU's visibility in step with the
        // button.
        skuLabel.setVisibility(View.GONE);
        skuTextView.setVisibility(View.GONE);
    }
    //endregion
}
