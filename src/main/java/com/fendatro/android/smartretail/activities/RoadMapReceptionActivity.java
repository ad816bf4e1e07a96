package com.fendatro.android.smartretail.activities;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.entities.RoadMapReception;
import com.fendatro.android.smartretail.entities.RoadMapReceptionPackage;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Road map reception: the package tags of the road maps coming to the store are read; a road map
 * whose packages are all read is received then, and the received road maps are uploaded with the
 * signature of who receives them.
 */
public class RoadMapReceptionActivity extends RoadMapActivity {
    /** The packages read on this screen; a package has no read state of its own */
    private final Set<Long> readPackageIds = new HashSet<>();

    @Override
    protected boolean readsByRfid() {
        return true;
    }

    @Override
    protected boolean isEmpty() {
        return unitOfWork.getRoadMapReceptionRepository().isEmpty();
    }

    @Override
    protected void download() {
        downloadRoadMapReception(() -> {
            // The reads refer to the packages of the previous download, so the count starts over
            // with the packages just downloaded.
            readPackageIds.clear();
            reloadTextViews();
        });
    }

    @Override
    protected boolean read(String epc) {
        RoadMapReceptionPackage receptionPackage = unitOfWork.getRoadMapReceptionPackageRepository().getByEpc(epc);
        // A tag of no package, or of a package already read, is not a new read; Set.add returns
        // false for an id already in the set.
        if (receptionPackage == null || !readPackageIds.add(receptionPackage.getId())) {
            return false;
        }

        // The road map is received only when every one of its packages is read; a single unread
        // package ends the check here.
        for (RoadMapReceptionPackage roadMapPackage : unitOfWork.getRoadMapReceptionPackageRepository().getByRoadMap(receptionPackage.getIdRoadMap())) {
            if (!readPackageIds.contains(roadMapPackage.getId())) {
                return true;
            }
        }
        // Since a repeated package returns early, this runs once for each road map, when its last
        // package is read.
        RoadMapReception reception = unitOfWork.getRoadMapReceptionRepository().getByIdRoadMap(receptionPackage.getIdRoadMap());
        reception.setReceptionDate(new Date());
        unitOfWork.getRoadMapReceptionRepository().save(reception);
        return true;
    }

    @Override
    protected long readCount() {
        return readPackageIds.size();
    }

    @Override
    protected long totalCount() {
        // The total counts the packages of every road map downloaded, not only those of the road
        // maps being read.
        return unitOfWork.getRoadMapReceptionPackageRepository().count();
    }

    @Override
    protected boolean canUpload() {
        if (unitOfWork.getRoadMapReceptionRepository().getAllRoadMapThatWereRead().isEmpty()) {
            showAlertDialogError(R.string.road_map_reception_none_received);
            return false;
        }
        return true;
    }

    @Override
    protected void uploadReads() {
        showSignatureDialog("roadMapReceptionImage.png", () -> uploadRoadMapReception(this::showSyncOkAlert));
    }

    @Override
    protected void clearData() {
        unitOfWork.clearRoadMapReception();
    }
}
