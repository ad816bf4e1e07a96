package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PrinterLabel;

public class PrinterLabelRepository extends GenericRepository<PrinterLabel> {
    public PrinterLabelRepository(Context context) {
        super(context, PrinterLabel.class);
    }
}
