package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.AuditEpc;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditEpcRepository extends GenericRepository<AuditEpc> {
    public AuditEpcRepository(Context context) {
        super(context, AuditEpc.class);
    }

    /**
     * How many reads of an audit matched one of its details.
     */
    public long countLinkedByAuditHeaderId(long auditHeaderId) {
        try {
            // audit_detail_id 0 marks a read matched to no detail. A query error counts as 0.
            return dao.queryBuilder().where().eq("audit_header_id", auditHeaderId).and().ne("audit_detail_id", 0).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The reads of an audit, in reading order. With onlyLinked, only the reads that matched a
     * detail of the audit (audit_detail_id not 0) are returned.
     */
    public List<AuditEpc> getEpcByAuditHeaderIdForUpload(long auditHeaderId, boolean onlyLinked) {
        try {
            Where<AuditEpc, Long> where = dao.queryBuilder()
                    .orderBy("id", true)
                    .where().eq("audit_header_id", auditHeaderId);
            // The extra condition is joined with AND to the header filter on the same where.
            if (onlyLinked) {
                where.and().ne("audit_detail_id", 0);
            }
            return where.query();
        } catch (SQLException e) {
            // On a query error the list is empty, as for an audit with no reads.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
