package com.fendatro.android.smartretail.managers;

import static com.fendatro.android.smartretail.TestSetup.storeLicence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.OutboundDespatchNote;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;
import com.fendatro.android.smartretail.listitems.ItemToReceive;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutboundDespatchNoteManagerTest {
    private static final String FIRST = "300000100020030000000001";
    private static final String SECOND = "300000100020030000000002";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        storeLicence(context, new JSONObject("{\"ClientId\":1,\"EpcHeader\":\"30\","
                + "\"ProductModelCharStart\":2,\"ProductModelCharEnd\":7,\"ColorCharStart\":8,\"ColorCharEnd\":10,"
                + "\"SizeCharStart\":11,\"SizeCharEnd\":13}"));

        // A despatch note as downloaded: one box with two tags
        UnitOfWork unitOfWork = new UnitOfWork(context);
        unitOfWork.getOutboundDespatchNoteRepository().save(new OutboundDespatchNote(
                new JSONObject("{\"Id\":1,\"Number\":\"N1\",\"ExpeditionNumber\":\"EX1\"}")));
        OutboundDespatchNotePackage box = new OutboundDespatchNotePackage(new JSONObject("{\"Id\":11,\"Epc\":\"BOXA\"}"));
        box.setIdOutboundDespatchNote(1);
        unitOfWork.getOutboundDespatchNotePackageRepository().save(box);
        int id = 0;
        for (String epc : new String[]{FIRST, SECOND}) {
            OutboundDespatchNotePackageEpc packageEpc = new OutboundDespatchNotePackageEpc(
                    new JSONObject("{\"Id\":" + ++id + ",\"Epc\":\"" + epc + "\",\"ProductId\":100}"));
            packageEpc.setIdOutboundDespatchNotePackage(11);
            unitOfWork.getOutboundDespatchNotePackageEpcRepository().save(packageEpc);
        }
    }

    @Test
    public void readingEveryTagOfTheBoxReceivesIt() {
        OutboundDespatchNoteManager manager = new OutboundDespatchNoteManager(context);
        assertTrue(manager.getHaveData());
        assertEquals(2, manager.getPendingPackageEpcs("BOXA").size());

        assertFalse(manager.processEpc("990000000000000000000001"));
        assertTrue(manager.processEpc(FIRST));
        assertFalse(manager.processEpc(FIRST));
        assertEquals(OutboundDespatchNoteManager.ESTADO_SOLO_PARCIALES, manager.getStateBox());

        assertTrue(manager.processEpc(SECOND));
        List<ItemToReceive> boxes = manager.getItemsToReceive("EX1");
        assertEquals(1, manager.getFullyReadExpeditionBoxes(boxes));
        assertEquals(OutboundDespatchNoteManager.ESTADO_SOLO_COMPLETOS, manager.getStateBox());
        assertTrue(manager.getPendingPackageEpcsMemory().isEmpty());
    }
}
