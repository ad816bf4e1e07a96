package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.PrinterLabel;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;

/**
 * What a price label shows of a product, and the downloaded ZPL templates it is printed with.
 */
public class PricePrintManager {
    /** Code of the label with one price (%BARCODE%, %DESCRIPTION%, %PRICE%). */
    private static final String SINGLE_PRICE_LABEL = "SINGLE_PRICE";
    /** Code of the label with two prices (%BARCODE%, %DESCRIPTION%, %PRICE1%, %PRICE2%). */
    private static final String DOUBLE_PRICE_LABEL = "DOUBLE_PRICE";

    private final UnitOfWork unitOfWork;

    public PricePrintManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    /**
     * Null when the barcode is no product's.
     */
    public Product getProductByBarcode(String barcode) {
        // Looked up through the shared Application.EPC_INFO, not the local repositories.
        return Application.EPC_INFO.getProductByBarcode(barcode);
    }

    /**
     * The model's description, or its code when it has none.
     */
    public String getProductDescription(Product product) {
        ProductModel productModel = unitOfWork.getProductModelRepository().findById(product.getProductModelId());
        if (productModel == null) {
            // Empty rather than null, so a missing model leaves the label's field blank.
            return "";
        }
        String description = productModel.getDescription();
        // A null or empty description falls back to the model code.
        return description != null && !description.isEmpty() ? description : productModel.getCode();
    }

    public String getProductColor(Product product) {
        Color color = unitOfWork.getColorRepository().findById(product.getColorId());
        if (color == null) {
            return "";
        }
        // Same fallback as the model: the code stands in for a null or empty description.
        return color.getDescription() != null && !color.getDescription().isEmpty() ? color.getDescription() : color.getCode();
    }

    public String getProductSize(Product product) {
        Size size = unitOfWork.getSizeRepository().findById(product.getSizeId());
        // Sizes are shown by code only.
        return size == null ? "" : size.getCode();
    }

    /**
     * Empty when that label was not downloaded.
     */
    public String getSinglePriceZPL() {
        return getZpl(SINGLE_PRICE_LABEL);
    }

    /**
     * Empty when that label was not downloaded.
     */
    public String getDoublePriceZPL() {
        return getZpl(DOUBLE_PRICE_LABEL);
    }

    private String getZpl(String code) {
        PrinterLabel printerLabel = unitOfWork.getPrinterLabelRepository().getByCode(code);
        // A missing label and one stored without ZPL both give empty, so callers need a single
        // check.
        return printerLabel == null || printerLabel.getZpl() == null ? "" : printerLabel.getZpl();
    }
}
