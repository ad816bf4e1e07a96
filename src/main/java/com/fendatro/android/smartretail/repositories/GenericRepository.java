package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of every repository: an ORMLite dao over one entity table of the app's database, with
 * the members that all the repositories share.
 */
public class GenericRepository<T> {
    protected final Context context;
    protected final DatabaseHelper helper;
    /**
     * Set once in the constructor. Subclasses run their queries through it.
     */
    protected EntityDao<T> dao;

    /**
     * The dao of one entity, which also runs a raw query with just its column types.
     */
    public static class EntityDao<T> extends BaseDaoImpl<T, Long> {
        EntityDao(ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
            super(connectionSource, clazz);
        }

        public GenericRawResults<Object[]> queryRaw(String query, DataType... columnTypes) throws SQLException {
            // Binds no arguments, so the query must not contain "?" placeholders.
            return queryRaw(query, columnTypes, new String[0]);
        }
    }

    public GenericRepository(Context context, Class<T> clazz) {
        this.context = context;
        this.helper = DatabaseHelper.getInstance(context);
        try {
            this.dao = new EntityDao<>(helper.getConnectionSource(), clazz);
        } catch (SQLException e) {
            // The checked exception is wrapped, so construction fails at once and a repository
            // never exists without a dao.
            throw new IllegalStateException(e);
        }
    }

    public T findById(long id) {
        try {
            // Gives null both when no row has the id and when the query fails.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<T> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isEmpty() {
        // A failed count reads as empty.
        return count() == 0;
    }

    /**
     * Inserts the entity, or updates it when a row with its id already stands.
     */
    public void save(T entity) {
        try {
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves every entity in one transaction.
     */
    public void saveAll(Collection<T> entities) {
        try {
            // If any entity fails, the transaction rolls back and none of them are saved. The
            // error is only printed.
            TransactionManager.callInTransaction(helper.getConnectionSource(), () -> {
                for (T entity : entities) {
                    dao.createOrUpdate(entity);
                }
                return null;
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every entity as a new row, in one batch.
     */
    public void createAll(Collection<T> entities) {
        try {
            // Unlike saveAll, an entity whose id already exists makes the insert fail. The failure
            // is only printed.
            dao.create(entities);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(long id) {
        try {
            // A missing id deletes nothing and is not an error.
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllWithIds(Collection<Long> ids) {
        try {
            dao.deleteIds(ids);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // The delete builder has no where clause, so every row of the table is removed.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The long in a raw result's column, or 0 where the column is SQL NULL.
     */
    protected long getLongValueOrEmpty(Object[] row, int index) {
        // The cast requires the column to have been read as LONG; any other type throws
        // ClassCastException. For example, the row {null, 5L} gives 0 at index 0 and 5 at index 1.
        return row[index] == null ? 0 : (Long) row[index];
    }
}
