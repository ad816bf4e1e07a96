/*
 * Lists the packages of one road map dispatch, chosen by the RoadMapDispatchId extra, each marked
 * read or not read, with a read-of-total count above the list. The rows and the count are built in
 * onCreate from the dispatch package repository.
 */
package com.fendatro.android.smartretail.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.fendatro.android.smartretail.interfaces.BackActionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The packages of the road map tapped on the dispatch screen, each with whether it was read.
 */
public class RoadMapDispatchByMailDetailActivity extends BaseSyncActivity implements BackActionHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_map_dispatch_by_mail_detail);

        // A missing extra gives id 0, and that id is also shown in the title.
        long roadMapDispatchId = getIntent().getLongExtra("RoadMapDispatchId", 0);
        setTitle(getString(R.string.menu_item_expedition_roadmap) + " " + roadMapDispatchId);

        List<String> rows = new ArrayList<>();
        int read = 0;
        for (RoadMapDispatchPackage dispatchPackage : new UnitOfWork(this).getRoadMapDispatchPackageRepository().getAllPackages(roadMapDispatchId)) {
            // A package with no EPC is labelled by its id instead.
            String label = dispatchPackage.getEpc() != null ? dispatchPackage.getEpc() : String.valueOf(dispatchPackage.getId());
            rows.add(getString(dispatchPackage.isRead() ? R.string.road_map_dispatch_package_read : R.string.road_map_dispatch_package_not_read, label));
            // read counts only the read packages, while rows.size() counts all of them; 4 read of
            // 6 shows "4 / 6".
            if (dispatchPackage.isRead()) {
                read++;
            }
        }

        ((TextView) findViewById(R.id.totalsTextView)).setText(String.format(Locale.US, "%d / %d", read, rows.size()));
        ((ListView) findViewById(R.id.packagesListView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
