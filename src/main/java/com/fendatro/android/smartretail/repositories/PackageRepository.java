package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Package;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packages of the store; see Package for the meaning of each state. Reception packages are the
 * ones that are neither picked up in the store nor prepared for a pickup.
 */
public class PackageRepository extends GenericRepository<Package> {
    /**
     * Package states that count a reception package as read in isThereAnyPackagePendingUpload.
     */
    private static final List<Long> READ_IN_RECEPTION = Arrays.asList(2L, 4L, 8L);

    public PackageRepository(Context context) {
        super(context, Package.class);
    }

    public Package getById(long id) {
        return findById(id);
    }

    public Package getByEpc(String epc) {
        try {
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The package prepared for the pickup, or null when nothing was prepared yet.
     */
    public Package getPickupPackage(long pickupId) {
        try {
            // This returns the first match only; if several packages share the pickup, one of
            // them.
            return dao.queryBuilder().where().eq("pickup_id", pickupId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Package> getAllPickupsPackages() {
        try {
            // A non-zero pickup_id marks a package prepared for a pickup.
            return dao.queryBuilder().where().ne("pickup_id", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void deleteAllWithPickupId() {
        try {
            DeleteBuilder<Package, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().ne("pickup_id", 0);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllByPickupId(long pickupId) {
        try {
            DeleteBuilder<Package, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("pickup_id", pickupId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An id above every stored package, for the packages made on the device.
     */
    public long getNextPackageId() {
        // Packages 1 to 9 give 10; an empty table or a failing query gives 1. Two calls without an
        // insert in between return the same id.
        try (GenericRawResults<Object[]> results = dao.queryRaw("SELECT IFNULL(MAX(id), 0) + 1 FROM \"Package\"", new DataType[]{DataType.LONG})) {
            return (Long) results.getFirstResult()[0];
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Reception packages to upload: every reception package, read or not.
     */
    public List<Package> getAllToUpload() {
        try {
            // State 0 packages are excluded here; getAllToUploadDefault returns them.
            return receptionPackages().and().ne("package_state_id", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Reception packages that never got a state (state 0).
     */
    public List<Package> getAllToUploadDefault() {
        try {
            return receptionPackages().and().eq("package_state_id", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The packages that must not be uploaded yet: reception packages (only the found ones when
     * onlyFound) with a share of their EPCs read under the reception's block percentage.
     */
    public List<Package> checkPackagesForUpload(boolean onlyFound) {
        // This repeats the receptionPackages condition in SQL, so keep both in step. Multiplying
        // both sides avoids integer division: 7 of 10 EPCs read with a block percentage of 80
        // gives 700 < 800, so the package is held. Units without EPC are not counted. A package
        // with no EPC units compares null and is never returned.
        String sql = "SELECT P.id FROM \"Package\" P WHERE P.pick_up = 0 AND P.pickup_id = 0" +
                (onlyFound ? " AND P.package_state_id IN (2, 4)" : "") +
                " AND (SELECT 100 * SUM(E.received) FROM \"PackageEpc\" E WHERE E.package_id = P.id AND E.epc IS NOT NULL)" +
                " < ? * (SELECT COUNT(*) FROM \"PackageEpc\" E WHERE E.package_id = P.id AND E.epc IS NOT NULL)";
        List<Package> packages = new ArrayList<>();
        // The percentage is bound as a string argument.
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql, new DataType[]{DataType.LONG},
                String.valueOf(Application.RECEPTION_INFO.BlockReceivePercentage))) {
            for (Object[] row : results) {
                // Each held package costs one extra lookup.
                packages.add(findById((Long) row[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    /**
     * With isReception, whether a reception package was read; otherwise whether a pickup in store
     * package was received and not notified.
     */
    public boolean isThereAnyPackagePendingUpload(boolean isReception) {
        try {
            if (isReception) {
                return receptionPackages().and().in("package_state_id", READ_IN_RECEPTION).countOf() > 0;
            }
            // Unlike receptionPackages, pickup_id is not checked here.
            return dao.queryBuilder().where().eq("pick_up", true).and().eq("package_state_id", 4).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pickup in store packages received (state 4) whose reception the server must hear about.
     */
    public List<Package> getAllPickupsToUpload() {
        return getPickUpPackages(4);
    }

    /**
     * Pickup in store packages received and notified (state 5), to hand to their customers.
     */
    public List<Package> getAllReceivedPickups() {
        return getPickUpPackages(5);
    }

    /**
     * Pickup in store packages handed to the customer (state 6).
     */
    public List<Package> getAllDelivered() {
        return getPickUpPackages(6);
    }

    /**
     * E-commerce packages that left the store (state 16), and those whose upload failed (14).
     */
    public List<Package> getExpeditedEcommerceEgressPackages() {
        try {
            // Any other state, including 15, is left out.
            return dao.queryBuilder().where().in("package_state_id", 14L, 16L).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * E-commerce packages pending their egress (state 15), expedited (16) or not uploaded (14).
     */
    public List<Package> getEcommerceEgressPackages() {
        try {
            return dao.queryBuilder().where().in("package_state_id", 14L, 15L, 16L).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private List<Package> getPickUpPackages(long state) {
        try {
            return dao.queryBuilder().where().eq("pick_up", true).and().eq("package_state_id", state).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Shared base for the reception queries: not a pickup in store and not prepared for a pickup.
     * Callers append further conditions with and().
     */
    private Where<Package, Long> receptionPackages() throws SQLException {
        return dao.queryBuilder().where().eq("pick_up", false).and().eq("pickup_id", 0);
    }
}
