/*
 * Repository for Group rows, with only the base repository's shared operations and no queries of
 * its own.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Group;

public class GroupRepository extends GenericRepository<Group> {
    public GroupRepository(Context context) {
        super(context, Group.class);
    }
}
