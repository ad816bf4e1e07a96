/*
 * Reads the complement EPCs stored for an audit by matching the audit_header_id column through the
 * generic repository's dao.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.AuditComplementEpc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditComplementEpcRepository extends GenericRepository<AuditComplementEpc> {
    public AuditComplementEpcRepository(Context context) {
        super(context, AuditComplementEpc.class);
    }

    public List<AuditComplementEpc> getAllForAudit(long auditHeaderId) {
        try {
            return dao.queryForEq("audit_header_id", auditHeaderId);
        } catch (SQLException e) {
            // On a database error the trace is only printed and an empty list is returned, the
            // same result as an audit with none.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
