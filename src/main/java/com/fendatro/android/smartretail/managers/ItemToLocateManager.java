package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the product locate screen: the models, then the colours and sizes their products
 * come in, and the product that a model, colour and size make.
 */
public class ItemToLocateManager {
    private final UnitOfWork unitOfWork;

    public ItemToLocateManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    public List<ProductModel> getProductModels() {
        return unitOfWork.getProductModelRepository().getAll();
    }

    /**
     * Every model with the code.
     */
    public List<ProductModel> getProductModels(String productModelCode) {
        // Several models can share a code, so the colour and size choices take a list of model
        // ids.
        return unitOfWork.getProductModelRepository().getAllByCode(productModelCode);
    }

    public List<Color> getColorsFromProductModel(ArrayList<Long> productModelIds) {
        // Colours in which any of the listed models has a product.
        return unitOfWork.getColorRepository().getByProductModels(productModelIds);
    }

    /**
     * The sizes of the models' products in the colour, or in every colour when colorId is 0.
     */
    public List<Size> getSizesFromProductModel(ArrayList<Long> productModelIds, long colorId) {
        return unitOfWork.getSizeRepository().getByProductModels(productModelIds, colorId);
    }

    /**
     * The product of the model in the colour and size, or null when there is none.
     */
    public Product getProduct(long productModelId, long colorId, long sizeId) {
        // All three ids must match one product.
        return unitOfWork.getProductRepository().findByParts(productModelId, colorId, sizeId);
    }
}
