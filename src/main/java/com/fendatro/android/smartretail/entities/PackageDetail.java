/*
 * Maps a PackageDetail row that declares only a primary key, which is set from outside rather than
 * generated.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A line of a package's contents.
 */
@DatabaseTable(tableName = "PackageDetail")
public class PackageDetail {
    @DatabaseField(columnName = "id", id = true)
    private long id;

    public PackageDetail() {
    }
}
