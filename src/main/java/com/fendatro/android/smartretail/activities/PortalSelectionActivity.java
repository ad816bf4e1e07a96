/*
 * Unloads road map packages through the hooks of the road map screen. Each hook works on the
 * locally stored packages for removal: download fills them, read marks one as read by its tag, and
 * the counts come from that table. Uploading sends the read packages, and clearing deletes every
 * stored row.
 */
package com.fendatro.android.smartretail.activities;

import com.fendatro.android.smartretail.entities.RoadMapPackageForRemoval;

/**
 * Unloading of road map packages: the packages to take off their road maps are downloaded, their
 * tags read and the packages read are uploaded.
 */
public class PortalSelectionActivity extends RoadMapActivity {

    @Override
    protected boolean readsByRfid() {
        // Readings for this screen come from the RFID reader.
        return true;
    }

    @Override
    protected boolean isEmpty() {
        // True when no package for removal is stored locally.
        return unitOfWork.getRoadMapPackageForRemovalRepository().isEmpty();
    }

    @Override
    protected void download() {
        downloadRoadMapPackagesForRemoval(new OnSyncFinishedOrFailedListener() {
            @Override
            public void OnSyncFinished() {
                // Only the counters are refreshed after a download. A failed download leaves the
                // screen as it is.
                reloadTextViews();
            }

            @Override
            public void OnSyncFailed() {
            }
        });
    }

    @Override
    protected boolean read(String epc) {
        // Only an unread package matches, so a second read of the same tag returns false and is
        // not counted twice.
        RoadMapPackageForRemoval roadMapPackage = unitOfWork.getRoadMapPackageForRemovalRepository().getUnreadByEpc(epc);
        if (roadMapPackage == null) {
            return false;
        }
        // Saving the flag is what moves the package into the read count below.
        roadMapPackage.setRead(true);
        unitOfWork.getRoadMapPackageForRemovalRepository().save(roadMapPackage);
        return true;
    }

    @Override
    protected long readCount() {
        // Loads the read packages and counts them, e.g. 3 of 10 stored packages read gives 3.
        return unitOfWork.getRoadMapPackageForRemovalRepository().getReadPackages().size();
    }

    @Override
    protected long totalCount() {
        // The total is every stored package, read or not.
        return unitOfWork.getRoadMapPackageForRemovalRepository().count();
    }

    @Override
    protected void uploadReads() {
        // The success alert shows only after the upload finishes.
        uploadRoadMapPackagesForRemoval(this::showSyncOkAlert);
    }

    @Override
    protected void clearData() {
        // Deletes every stored package for removal, read or not.
        unitOfWork.getRoadMapPackageForRemovalRepository().deleteAll();
    }
}
