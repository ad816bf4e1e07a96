/*
 * Checks LocateManager's target matching, its RSSI-to-percent mapping and the locate sessions it
 * records. Targets are regular expressions, and custom EPC targets match regardless of case until
 * the targets are set again. getPercentForEpc reports through a callback only for target EPCs.
 * finishLocating saves a result row only when a target was read between startLocating and it,
 * keeping the highest RSSI seen.
 */
package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.UnitOfWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocateManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new manager per test, since JUnit builds a new instance for each test method.
     */
    private final LocateManager manager = new LocateManager(context);

    @Test
    public void onlyTargetsReportAProximityBetween0And100() {
        // Targets are regular expressions; this one matches any EPC that begins with the given 14
        // digits.
        manager.setTargets(Collections.singletonList("30000010002003.*"));
        List<Double> percents = new ArrayList<>();

        manager.getPercentForEpc("300000100020030000000001", "-20", percents::add);
        manager.getPercentForEpc("300000100020030000000001", "-95", percents::add);
        manager.getPercentForEpc("300000100020030000000001", "not a number", percents::add);
        manager.getPercentForEpc("300000100020040000000001", "-40", percents::add);

        // -20 maps to 100, -95 to 0, and an unparsable RSSI to 0. The non-matching EPC reports
        // nothing, so only three values arrive.
        assertEquals(Arrays.asList(100.0, 0.0, 0.0), percents);
    }

    @Test
    public void customEpcsAreTargetsUntilTheTargetsChange() {
        manager.setTargets(Collections.singletonList("30000010002003.*"));
        manager.setCustomEpcTargets(Collections.singletonList("e2801160600002"));
        // The custom EPC was given in lower case and still matches the upper-case query.
        assertTrue(manager.isTarget("E2801160600002"));

        manager.setTargets(Collections.singletonList("30000010002003.*"));
        // Setting the targets again drops the custom EPC targets, even though the pattern is
        // unchanged.
        assertFalse(manager.isTarget("E2801160600002"));
    }

    @Test
    public void aSessionIsRecordedOnlyWhenATargetWasRead() {
        UnitOfWork unitOfWork = new UnitOfWork(context);
        manager.setTargets(Collections.singletonList("30000010002003.*"));

        manager.startLocating();
        manager.getPercentForEpc("300000100020040000000001", "-40", percent -> { });
        manager.finishLocating();
        // Only a non-target was read, so finishing saves no row.
        assertEquals(0, unitOfWork.getLocateResultRepository().count());

        manager.startLocating();
        manager.getPercentForEpc("300000100020030000000001", "-60", percent -> { });
        manager.getPercentForEpc("300000100020030000000001", "-45", percent -> { });
        manager.finishLocating();
        assertEquals(1, unitOfWork.getLocateResultRepository().count());
        // Of the two reads, -45 is higher than -60 and is kept as the maximum.
        assertEquals(-45, unitOfWork.getLocateResultRepository().getAll().get(0).getMaxRssi());
        // The targets are stored as the pattern text.
        assertEquals("30000010002003.*", unitOfWork.getLocateResultRepository().getAll().get(0).getTargets());
    }
}
