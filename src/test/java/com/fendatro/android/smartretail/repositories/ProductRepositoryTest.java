/*
 * Tests ProductRepository lookups by GTIN, by model/colour/size parts and by missing ids, and the
 * stamp that gates incremental catalogue updates. setUp saves model 7 in group 3 and two products
 * of that model. SKU1 has two GTINs and the later stamp; SKU2 has the short GTIN 2655.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatro.android.smartretail.core.ProductInfo;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProductRepositoryTest {
    private ProductRepository products;

    @Before
    public void setUp() throws Exception {
        products = new ProductRepository(RuntimeEnvironment.getApplication());
        new ProductModelRepository(RuntimeEnvironment.getApplication()).save(new ProductModel(
                new JSONObject("{\"Id\":7,\"Code\":\"M7\",\"Description\":\"Shirt\",\"GroupId\":3}")));
        products.saveAll(Arrays.asList(
                new Product(new JSONObject("{\"Id\":1,\"Code\":\"SKU1\",\"ProductModelId\":7,\"ColorId\":2,\"SizeId\":4,"
                        + "\"Gtin\":\"7790001000013\",\"Gtin2\":\"7790001000020\",\"Stamp\":\"20240102030405\"}")),
                new Product(new JSONObject("{\"Id\":2,\"Code\":\"SKU2\",\"ProductModelId\":7,\"ColorId\":3,\"SizeId\":4,"
                        + "\"Gtin\":\"2655\",\"Stamp\":\"20240101000000\"}"))));
    }

    @Test
    public void productInfoFromAnyGtinCarriesTheModelGroup() {
        // A GTIN-14 decoded from a tag finds the EAN-13 stored as the second GTIN.
        ProductInfo info = products.getProductInfoByGtin("07790001000020");

        assertEquals(1, info.getId());
        assertEquals("SKU1", info.getCode());
        assertEquals(7, info.getProductModelId());
        assertEquals(2, info.getColorId());
        // Group 3 comes through the model, since the product JSON holds no group.
        assertEquals(3, info.getGroupId());
        // A GTIN that matches neither stored field gives null.
        assertNull(products.getProductInfoByGtin("7790001000099"));
    }

    @Test
    public void basLookupDropsTheCheckDigit() {
        // 265 matches SKU2's GTIN 2655 without its last digit, so the full 2655 does not match.
        assertEquals(2, products.getProductInfoByGtinBas("265").getId());
        assertNull(products.getProductInfoByGtinBas("2655"));
    }

    @Test
    public void partsAndMissingIds() {
        // Model 7, colour 3 and size 4 identify SKU2.
        assertEquals(2, products.findByParts(7, 3, 4).getId());
        // With two arguments, model 7 and size 4, both products match.
        assertEquals(2, products.findByParts(7, 4).size());
        // Colour 9 matches no product, giving null.
        assertNull(products.findByParts(7, 9, 4));
        // Returns the ids absent from the table in input order: 5 and 6 out of 5, 1, 6, 2.
        assertEquals(Arrays.asList(5L, 6L), products.getProductsThatAreNotInDatabase(Arrays.asList(5L, 1L, 6L, 2L)));
        assertTrue(products.getProductsThatAreNotInDatabase(Collections.emptyList()).isEmpty());
    }

    @Test
    public void incrementalUpdateNeedsAStampedCatalogue() throws Exception {
        // Both products carry stamps, so the later one, 20240102030405, is the latest.
        assertTrue(products.canMainDataUpdate());
        assertEquals("20240102030405", products.getLatestUpdateDate());

        Product byId = new Product(new JSONObject("{\"Id\":1,\"Code\":\"SKU1\",\"Stamp\":\"20240102030405\"}"));
        // The stamp is cleared after construction, so the only product stored afterwards has none.
        byId.setStamp(null);
        products.deleteAll();
        products.save(byId);

        assertFalse(products.canMainDataUpdate());
        // Without any stamp, the latest date falls back to 19000101000000 and updates are refused.
        assertEquals("19000101000000", products.getLatestUpdateDate());
    }
}
