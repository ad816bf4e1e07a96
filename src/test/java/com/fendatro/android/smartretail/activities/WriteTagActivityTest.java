/*
 * Drives the tag-writing screen end to end under Robolectric against a simulated reader. The
 * shared test data prepares the reader. A tag is placed in the field carrying the write-target EPC
 * for one serial. The screen then gets a product barcode, a chosen size and that serial. After a
 * trigger press, the tag's EPC must end up as the product prefix followed by the serial.
 */
package com.fendatro.android.smartretail.activities;

import static com.fendatro.android.smartretail.TestSetup.scan;
import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.Application;
import com.zebra.rfid.api3.SimulatedReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteTagActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SimulatedReader reader;

    @Before
    public void setUp() throws Exception {
        reader = TagScreensTestData.setUp(context);
    }

    @Test
    public void writesTheProductsEpcOnTheTagOfTheScannedSerial() {
        // The tag starts with whatever EPC Application.EPC_INFO derives as the write target for
        // serial 00A1B2, the same serial scanned below.
        SimulatedReader.Tag tag = reader.addTag(Application.EPC_INFO.getWriteTargetEpc("00A1B2"), "E2801160600002084F4B7A10", null);
        WriteTagActivity activity = Robolectric.buildActivity(WriteTagActivity.class).setup().get();

        // product barcode, confirm, then the serial barcode starts looking for the target tag
        scan(TagScreensTestData.PRODUCT_CODE);
        // Each idle runs the main-looper work that the previous input queued, so the next step
        // acts on the updated screen.
        shadowOf(Looper.getMainLooper()).idle();
        // the size is left at its placeholder: the user picks it
        ((Spinner) activity.findViewById(R.id.size_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_click_to_confirm_product).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan("00A1B2");
        shadowOf(Looper.getMainLooper()).idle();

        reader.pressTrigger();
        // The write finishes off the test thread, so this polls up to 50 times. Each round
        // advances the main looper by 100 ms and sleeps 10 ms of real time. It stops early once
        // the EPC has the product prefix; the assertion then checks the full value.
        for (int i = 0; i < 50 && !tag.getEpc().startsWith(TagScreensTestData.PRODUCT_EPC_PREFIX); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop carries on.
                Thread.currentThread().interrupt();
            }
        }

        assertEquals(TagScreensTestData.PRODUCT_EPC_PREFIX + "00A1B2", tag.getEpc());
    }
}
