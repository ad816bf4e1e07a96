/*
 * Tests that RoadMapDispatchPackageRepository keeps package read states across a new download. The
 * pack helper builds package id with EPC P plus that id under a road map id, passing the ids
 * already read on the device to the constructor.
 */
package com.fendatro.android.smartretail.repositories;

import static org.junit.Assert.assertEquals;

import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoadMapDispatchPackageRepositoryTest {

    private static RoadMapDispatchPackage pack(long id, long roadMapId, List<Long> readIds) throws Exception {
        return new RoadMapDispatchPackage(new JSONObject("{\"Id\":" + id + ",\"Epc\":\"P" + id + "\"}"), roadMapId, readIds);
    }

    @Test
    public void readPackagesSurviveANewDownload() throws Exception {
        RoadMapDispatchPackageRepository repository = new RoadMapDispatchPackageRepository(RuntimeEnvironment.getApplication());
        // With empty read lists, no package counts as read.
        repository.saveAll(Arrays.asList(pack(10, 1, Collections.emptyList()), pack(11, 1, Collections.emptyList())));
        assertEquals(Collections.emptyList(), repository.getReadPackagesIds());

        // The packages the server sends again keep the read state held on the device.
        List<Long> readIds = Arrays.asList(11L, 21L, 22L);
        repository.deleteAll();
        // Every package gets the same list, which contains 11, 21 and 22 but not 10.
        repository.saveAll(Arrays.asList(pack(10, 1, readIds), pack(11, 1, readIds), pack(21, 2, readIds), pack(22, 2, readIds)));

        assertEquals(readIds, repository.getReadPackagesIds());
        // The road maps of the read packages: 1 for package 11 and 2 for packages 21 and 22, each
        // listed once.
        assertEquals(Arrays.asList(1L, 2L), repository.getRoadMapDispatchIdsForReadPackages());
        // Package 10 is the unread one in road map 1, while both packages of road map 2 are read.
        assertEquals(10, repository.getAllPackagesByReadStatus(1, false).get(0).getId());
        assertEquals(2, repository.getAllPackagesByReadStatus(2, true).size());
    }
}
