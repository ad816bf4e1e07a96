/*
 * Tests the life of a picking box in PickingPackageEPCRepository. setUp saves an "in process" box
 * in state 1 for picking 50. The tests either close it by setting state 2 and a real EPC, or add a
 * closed box and delete the readings.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatro.android.smartretail.entities.PickingPackageEPC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickingPackageEPCRepositoryTest {
    private PickingPackageEPCRepository repository;
    private PickingPackageEPC current;

    @Before
    public void setUp() {
        repository = new PickingPackageEPCRepository(RuntimeEnvironment.getApplication());
        current = new PickingPackageEPC();
        current.setEpc("in process");
        current.setPickingId(50);
        current.setState(1L);
        repository.save(current);
    }

    @Test
    public void closingThePackageMakesItsEpcPrepared() {
        // The state-1 box is the current package of picking 50.
        assertEquals(current.getId(), repository.getCurrentPickingPackage(50).getId());
        assertFalse(repository.isPickingPackagePrepared("BOX1"));

        // The same entity is saved again with state 2 and EPC BOX1, so its row is updated rather
        // than a new one added.
        current.setState(2L);
        current.setEpc("BOX1");
        repository.save(current);

        // No state-1 box remains, so picking 50 has no current package.
        assertNull(repository.getCurrentPickingPackage(50));
        assertTrue(repository.isPickingPackagePrepared("BOX1"));
        assertEquals(1, repository.getAllPrepared(50).size());
        // Picking 51 has no boxes.
        assertTrue(repository.getAllPrepared(51).isEmpty());
    }

    @Test
    public void deletingTheReadingsKeepsThePackageInProcess() {
        PickingPackageEPC closed = new PickingPackageEPC();
        closed.setEpc("BOX2");
        closed.setPickingId(50);
        closed.setState(2L);
        repository.save(closed);

        // Only the state-2 box is removed: count drops from 2 to 1 and the state-1 box stays
        // current.
        repository.deleteAllReadings();

        assertEquals(1, repository.count());
        assertEquals(current.getId(), repository.getCurrentPickingPackage(50).getId());
    }
}
