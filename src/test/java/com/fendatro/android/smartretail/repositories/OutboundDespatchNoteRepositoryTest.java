/*
 * Tests how OutboundDespatchNoteRepository summarises boxes for reception and derives a state from
 * their EPC reads. setUp saves note 1 (number N1, expedition EX1) with boxes 11 (BOXA) and 12
 * (BOXB). It then adds EPCs A1 and A2 to box 11 and B1 to box 12, all for product 100. The read
 * helper loads an EPC, marks it read and saves it back, so later queries see the change.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.listitems.ItemToReceive;
import com.fendatro.android.smartretail.managers.OutboundDespatchNoteManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutboundDespatchNoteRepositoryTest {
    private OutboundDespatchNoteRepository repository;
    private OutboundDespatchNotePackageEpcRepository epcs;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        repository = new OutboundDespatchNoteRepository(context);
        epcs = new OutboundDespatchNotePackageEpcRepository(context);
        repository.save(new OutboundDespatchNote(new JSONObject("{\"Id\":1,\"Number\":\"N1\",\"ExpeditionNumber\":\"EX1\"}")));
        OutboundDespatchNotePackageRepository packages = new OutboundDespatchNotePackageRepository(context);
        for (String box : new String[]{"{\"Id\":11,\"Epc\":\"BOXA\"}", "{\"Id\":12,\"Epc\":\"BOXB\"}"}) {
            OutboundDespatchNotePackage pkg = new OutboundDespatchNotePackage(new JSONObject(box));
            // The note id is not in the JSON; the setter links each box to note 1.
            pkg.setIdOutboundDespatchNote(1);
            packages.save(pkg);
        }
        addEpc(1, 11, "A1");
        addEpc(2, 11, "A2");
        addEpc(3, 12, "B1");
    }

    /**
     * The JSON is built by concatenation, which stays valid because the epc values used here hold
     * no quotes.
     */
    private void addEpc(long id, long packageId, String epc) throws Exception {
        OutboundDespatchNotePackageEpc packageEpc = new OutboundDespatchNotePackageEpc(
                new JSONObject("{\"Id\":" + id + ",\"Epc\":\"" + epc + "\",\"ProductId\":100}"));
        packageEpc.setIdOutboundDespatchNotePackage(packageId);
        epcs.save(packageEpc);
    }

    /**
     * The epc must already be stored, since the loaded row is used without a null check.
     */
    private void read(String epc) {
        OutboundDespatchNotePackageEpc packageEpc = epcs.getByEpc(epc);
        packageEpc.setRead();
        epcs.save(packageEpc);
    }

    @Test
    public void boxesCountTheirDetailLinesOrElseTheirEpcs() {
        // A detail line for box 12 with 2 expected units of product 100, 1 of them already
        // received.
        OutboundDespatchNotePackageDetail line = new OutboundDespatchNotePackageDetail();
        line.setIdOutboundDespatchNotePackage(12);
        line.setIdProduct("100");
        line.setQuantity(2);
        line.setReceivedQuantity(1);
        new OutboundDespatchNotePackageDetailRepository(RuntimeEnvironment.getApplication()).save(line);
        read("B1");

        // The lookup uses expedition number EX1, and the boxes come back as BOXA then BOXB.
        List<ItemToReceive> boxes = repository.getAllItemsToReceive("EX1");

        assertEquals(2, boxes.size());
        assertEquals("BOXA", boxes.get(0).getDescription());
        // BOXA has no detail line, so its pending count is its 2 EPCs and its received count is
        // the 0 of them that were read.
        assertEquals(2, boxes.get(0).getQuantityPending());
        assertEquals(0, boxes.get(0).getQuantityReceived());
        // BOXB has a detail line: its EPC read is not a unit of its own
        assertEquals(2, boxes.get(1).getQuantityPending());
        // The 2 and the 1 come from the line's quantity and received quantity; reading B1 adds
        // nothing to them.
        assertEquals(1, boxes.get(1).getQuantityReceived());
        // A box EPC returns just that box, while N2 matches nothing and gives an empty list.
        assertEquals(1, repository.getAllItemsToReceive("BOXB").size());
        assertTrue(repository.getAllItemsToReceive("N2").isEmpty());
    }

    @Test
    public void boxStateFollowsTheReadings() {
        // No EPC has been read yet in any box.
        assertEquals(OutboundDespatchNoteManager.ESTADO_SIN_LEIDOS, repository.getStateBox());
        read("B1");
        // B1 completes BOXB while BOXA has nothing read.
        assertEquals(OutboundDespatchNoteManager.ESTADO_COMPLETOS_Y_NO_LEIDOS, repository.getStateBox());
        read("A1");
        // A1 leaves BOXA partly read, with A2 as its only pending EPC.
        assertEquals(OutboundDespatchNoteManager.ESTADO_MIXTO, repository.getStateBox());
        assertEquals(Arrays.asList("A2"), repository.getAllPendingForPackageId("BOXA"));
        read("A2");
        // Once every EPC is read, both boxes are listed as completely read, in box order.
        assertEquals(OutboundDespatchNoteManager.ESTADO_SOLO_COMPLETOS, repository.getStateBox());
        assertEquals(Arrays.asList("BOXA", "BOXB"), repository.getAllCompletelyReadPackages());
    }

    @Test
    public void noBoxesLeaveTheStateUndefined() {
        new OutboundDespatchNotePackageRepository(RuntimeEnvironment.getApplication()).deleteAll();
        // With no boxes stored, the state is ESTADO_INDEFINIDO.
        assertEquals(OutboundDespatchNoteManager.ESTADO_INDEFINIDO, repository.getStateBox());
    }
}
