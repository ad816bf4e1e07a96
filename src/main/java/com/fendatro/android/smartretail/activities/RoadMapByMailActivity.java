package com.fendatro.android.smartretail.activities;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.entities.MailCompany;

import java.util.List;

/**
 * The road map of a tenant that sends it by mail: its download also brings the mail companies,
 * which are offered to choose from; no road map names its company, so the one chosen is only shown
 * as the title.
 */
public class RoadMapByMailActivity extends RoadMapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When data is already stored, the company is asked on opening. After a download,
        // download() asks instead.
        if (!isEmpty()) {
            chooseMailCompany();
        }
    }

    @Override
    protected void download() {
        downloadRoadMap(() -> {
            reloadTextViews();
            chooseMailCompany();
        }, true);
    }

    private void chooseMailCompany() {
        List<MailCompany> mailCompanies = unitOfWork.getMailCompanyRepository().getAll();
        // With no mail companies stored, no dialog is shown and the title stays as it is.
        if (mailCompanies.isEmpty()) {
            return;
        }

        String[] descriptions = new String[mailCompanies.size()];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = mailCompanies.get(i).getDescription();
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.road_map_choose_mail_company)
                .setItems(descriptions, (dialog, which) -> setTitle(descriptions[which]))
                .show();
    }
}
