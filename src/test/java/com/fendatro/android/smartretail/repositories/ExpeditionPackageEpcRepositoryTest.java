/*
 * Tests how ExpeditionPackageEpcRepository splits the reads of one package between an upload list
 * and a barcode list, and which rows its delete methods remove. The pack helper saves one EPC
 * under a package id. The second test also adds a row built from JSON that sets no package.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fendatro.android.smartretail.entities.ExpeditionPackageEpc;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpeditionPackageEpcRepositoryTest {
    private ExpeditionPackageEpcRepository repository;

    @Before
    public void setUp() {
        repository = new ExpeditionPackageEpcRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets only the package id and the epc; every other field keeps its default.
     */
    private void pack(long packageId, String epc) {
        ExpeditionPackageEpc packageEpc = new ExpeditionPackageEpc();
        packageEpc.setExpeditionPackageId(packageId);
        packageEpc.setEpc(epc);
        repository.save(packageEpc);
    }

    @Test
    public void splitsTagsFromBarcodeReadsOfOnePackage() {
        pack(1, "303400000000000000000001");
        pack(1, "BARCODE7790001");
        pack(2, "303400000000000000000002");

        // Package 1 holds two reads: the upload list gets only the 24-character value and the
        // barcode list only the other. Package 2's read appears in neither list.
        List<ExpeditionPackageEpc> tags = repository.getAllByPackageToUpload(1);
        List<ExpeditionPackageEpc> barcodes = repository.getAllByPackageBarcode(1);

        assertEquals(1, tags.size());
        assertEquals("303400000000000000000001", tags.get(0).getEpc());
        assertEquals(1, barcodes.size());
        assertEquals("BARCODE7790001", barcodes.get(0).getEpc());
        // getAllByPackage returns both kinds together.
        assertEquals(2, repository.getAllByPackage(1).size());
    }

    @Test
    public void deletingExcludedAuditEpcsKeepsPackedOnes() throws Exception {
        // The JSON holds only Epc and no setter is called, so this row has no package id, unlike
        // the packed one.
        repository.createAll(Collections.singletonList(
                new ExpeditionPackageEpc(new JSONObject("{\"Epc\":\"EXCLUDED1\"}"))));
        pack(5, "PACKED1");

        assertNotNull(repository.getByEpc("EXCLUDED1"));
        // Removes the row without a package and keeps PACKED1, which belongs to package 5.
        repository.deleteExcludedAuditEpcs();

        assertEquals(null, repository.getByEpc("EXCLUDED1"));
        assertNotNull(repository.getByEpc("PACKED1"));

        // Removing package 5 then empties the table, since it held the only row left.
        repository.deleteByExpeditionPackage(5);
        assertEquals(0, repository.count());
    }
}
