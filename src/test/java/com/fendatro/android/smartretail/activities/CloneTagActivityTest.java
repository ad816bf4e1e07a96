/*
 * Checks under Robolectric that the clone screen copies one tag's EPC onto another through the
 * simulated reader. The trigger is pressed and released once to read the source tag, again to read
 * the target, and pressed a third time to write. Each trigger event queues RfidService intents,
 * which runStartedServices executes in-process. The test then polls until the target's EPC changes
 * and checks that no EPC memory was permalocked and that exactly one CloneTag row records the
 * source EPC with the target's TID.
 */
package com.fendatro.android.smartretail.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.CloneTag;
import com.fendatro.android.smartretail.services.RfidService;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.SimulatedReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloneTagActivityTest {
    private static final String SOURCE_EPC = TagScreensTestData.PRODUCT_EPC_PREFIX + "000001";
    private static final String TARGET_TID = "E2801160600002084F4B7A11";

    private final Context context = RuntimeEnvironment.getApplication();
    private SimulatedReader reader;

    @Before
    public void setUp() throws Exception {
        // TagScreensTestData.setUp prepares the shared fixtures and returns the simulated reader
        // the tags are added to.
        reader = TagScreensTestData.setUp(context);
    }

    @Test
    public void writesTheSourceTagsEpcOnTheTargetTag() throws Exception {
        SimulatedReader.Tag source = reader.addTag(SOURCE_EPC, "E2801160600002084F4B7A10", null);
        // The target starts with a different EPC, and its distinct TID shows in the saved row
        // which tag was written.
        SimulatedReader.Tag target = reader.addTag("E20034120000000000000001", TARGET_TID, null);
        Robolectric.buildActivity(CloneTagActivity.class).setup();

        // read the source tag, then the target tag, then clone
        reader.pressTrigger();
        runStartedServices();
        reader.releaseTrigger();
        runStartedServices();
        reader.pressTrigger();
        runStartedServices();
        reader.releaseTrigger();
        runStartedServices();
        reader.pressTrigger();
        // The write completes off the main thread, so the loop runs up to 50 rounds of 100 ms
        // simulated time plus 10 ms real time and stops as soon as the target answers with the
        // source EPC.
        for (int i = 0; i < 50 && !target.getEpc().equals(SOURCE_EPC); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Five more simulated seconds let any work still posted to the main looper finish before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(SOURCE_EPC, target.getEpc());
        // a clone is written without locking: neither tag answering with the EPC gets locked
        assertFalse(target.isPermalocked(LOCK_DATA_FIELD.LOCK_EPC_MEMORY));
        assertFalse(source.isPermalocked(LOCK_DATA_FIELD.LOCK_EPC_MEMORY));
        List<CloneTag> cloneTags = new UnitOfWork(context).getCloneTagRepository().getAll();
        assertEquals(1, cloneTags.size());
        assertEquals(SOURCE_EPC, cloneTags.get(0).getEpc());
        assertEquals(TARGET_TID, cloneTags.get(0).getTid());
    }

    /** Runs the RfidService requests the screen made, as the system would. */
    private void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Method onHandleIntent = RfidService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            onHandleIntent.invoke(Robolectric.buildService(RfidService.class, intent).create().get(), intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
