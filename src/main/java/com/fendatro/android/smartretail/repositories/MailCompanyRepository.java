/*
 * Repository for MailCompany rows, using only the base repository's shared operations.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.MailCompany;

public class MailCompanyRepository extends GenericRepository<MailCompany> {
    public MailCompanyRepository(Context context) {
        super(context, MailCompany.class);
    }
}
