/*
 * Maps DownloadRecord objects to rows of the download_history SQLite table for greenDAO.
 * createTable and dropTable manage the schema, the two bindValues overloads copy an entity's
 * fields into statement parameters, and the readEntity methods copy a cursor row back. Each column
 * keeps one position across Properties, the CREATE TABLE text, the bind calls and the cursor
 * reads, so adding or moving a column means changing all of them together. The row id is the
 * primary key, and updateKeyAfterInsert stores it on the entity once SQLite assigns it.
 */
package com.talrobex.gallara.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import gallara.history.dao.DownloadHistorySession;
import app.download4.DownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "download_history".
 */
public class DownloadHistoryDao extends AbstractDao<DownloadRecord, Long> {

    /**
     * Must equal the table name in the createTable and dropTable SQL, which repeat it as a literal
     * instead of reading this constant.
     */
    public static final String TABLENAME = "download_history";

    /**
     * Properties of entity DownloadRecord, used for referencing column names.
     */
    public static class Properties {
        /**
         * The first number of each entry is the column's cursor position; bind positions in the
         * bindValues(...) methods below are one higher, for example url is column 8 and binds at 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property holds cursor position, Java type, property name, primary-key flag and
         * column name; only Id is the key, and some column names differ from property names, such
         * as mTaskId stored as M_TASK_ID and targetFilePath as file_path.
         */
        public final static Property MTaskId = new Property(1, int.class, "mTaskId", false, "M_TASK_ID");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "package_name");
        public final static Property TaskName = new Property(3, String.class, "taskName", false, "task_name");
        public final static Property Current = new Property(4, long.class, "current", false, "current");
        public final static Property Status = new Property(5, int.class, "status", false, "status");
        public final static Property Total = new Property(6, long.class, "total", false, "total");
        public final static Property TargetFilePath = new Property(7, String.class, "targetFilePath", false, "file_path");
        public final static Property Url = new Property(8, String.class, "url", false, "url");
    }

    public DownloadHistoryDao(DaoConfig config) {
        super(config);
    }

    public DownloadHistoryDao(DaoConfig config, DownloadHistorySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "download_history" (...), so running it on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four numeric columns other than _id are NOT NULL, matching readEntity, which reads
        // them with getInt or getLong and no null check; text columns may hold NULL, and
        // AUTOINCREMENT lets SQLite pick the id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"download_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_TASK_ID\" INTEGER NOT NULL ," + // 1: mTaskId
                "\"package_name\" TEXT," + // 2: packageName
                "\"task_name\" TEXT," + // 3: taskName
                "\"current\" INTEGER NOT NULL ," + // 4: current
                "\"status\" INTEGER NOT NULL ," + // 5: status
                "\"total\" INTEGER NOT NULL ," + // 6: total
                "\"file_path\" TEXT," + // 7: targetFilePath
                "\"url\" TEXT);"); // 8: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"download_history\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DownloadRecord entity) {
        // Clearing first matters because greenDAO reuses compiled statements: any parameter
        // skipped below for a null field is then NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the insert writes NULL into _id and SQLite assigns the
        // next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTaskId());
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
 
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(4, taskName);
        }
        stmt.bindLong(5, entity.getSoFar());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getTotal());
 
        String targetFilePath = entity.getTargetFilePath();
        if (targetFilePath != null) {
            stmt.bindString(8, targetFilePath);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, DownloadRecord entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; the
        // two must stay identical in positions and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTaskId());
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
 
        // The getter used for each column must match the setter used for that column in readEntity(Cursor,
        // DownloadRecord, int), or values move between columns on a round trip.
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(4, taskName);
        }
        stmt.bindLong(5, entity.getSoFar());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getTotal());
 
        String targetFilePath = entity.getTargetFilePath();
        if (targetFilePath != null) {
            stmt.bindString(8, targetFilePath);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the given offset; a NULL there yields a null key rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadRecord readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their Properties position, so with offset 0 url comes
        // from index 8, and with offset 9 (this table's columns following nine others) from index
        // 17; a NULL id becomes null rather than 0.
        DownloadRecord entity = new DownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // mTaskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // taskName
            cursor.getLong(offset + 4), // current
            cursor.getInt(offset + 5), // status
            cursor.getLong(offset + 6), // total
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // targetFilePath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadRecord entity, int offset) {
        // Overwrites every field of an existing entity from the row instead of building a new one,
        // using the same offsets as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.getInt(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSoFar(cursor.getLong(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setTotal(cursor.getLong(offset + 6));
        entity.setTargetFilePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DownloadRecord entity, long rowId) {
        // Stores the new row id in the entity so that hasKey() reports it as having a key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadRecord entity) {
        // A null entity yields a null key instead of an exception, unlike hasKey, which calls
        // getId directly and needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DownloadRecord entity) {
        // True once the entity has an id, either set by the caller or stored by
        // updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

}
