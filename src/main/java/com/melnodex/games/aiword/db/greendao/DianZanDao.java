/*
 * Stores DianZan objects as rows of the DIAN_ZAN SQLite table through greenDAO's AbstractDao. The
 * base class calls the schema methods to create or drop the table, bindValues to fill insert and
 * update statements, and readKey and readEntity to build objects from cursor rows. The columns are
 * id, uid, rid and time at positions 0 to 3. Only id and uid may be NULL, because rid and time are
 * primitive longs stored in NOT NULL columns. Ids missing at save time come from SQLite's rowid
 * via updateKeyAfterInsert.
 */
package com.melnodex.games.aiword.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.games.aiword.ui.model.DianZan;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "DIAN_ZAN".
 */
public class DianZanDao extends AbstractDao<DianZan, Long> {

    /**
     * Has to stay equal to the quoted name in createTable and dropTable, which spell the table
     * name out themselves.
     */
    public static final String TABLENAME = "DIAN_ZAN";

    /**
     * Properties of entity DianZan.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0-3 must match the createTable column order, the cursor offsets in both readEntity,
         * and the bind indices (ordinal + 1) in both bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        /**
         * Rid and Time use primitive long, so they can never be null and map to NOT NULL columns.
         */
        public final static Property Rid = new Property(2, long.class, "rid", false, "RID");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
    }


    public DianZanDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public DianZanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix makes creation a no-op when DIAN_ZAN already exists; without
        // it, a repeated call throws an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DIAN_ZAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"TIME\" INTEGER NOT NULL );"); // 3: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent fails with an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIAN_ZAN\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DianZan entity) {
        // Null input gives a null key rather than an exception; hasKey below has no such check and
        // throws on null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(DianZan entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the cursor index where this entity's columns begin, so the key is read at
        // offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DianZan readEntity(Cursor cursor, int offset) {
        // Only id and uid are checked for NULL; rid and time come from NOT NULL columns and are
        // read directly with getLong.
        DianZan entity = new DianZan(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.getLong(offset + 2), // rid
                cursor.getLong(offset + 3) // time
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DianZan entity, int offset) {
        // Updates an existing object in place with the same column offsets as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRid(cursor.getLong(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(DianZan entity, long rowId) {
        // Writing the rowid back gives a newly inserted entity the _id SQLite generated for it,
        // since _id is the rowid alias.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, DianZan entity) {
        // After clearBindings every parameter is NULL, so a skipped id or uid goes in as NULL and
        // no value from an earlier binding remains.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so an insert gets a fresh rowid from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // Rid and time are bound on every call because their primitive getters cannot return null
        // and the columns forbid NULL.
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, DianZan entity) {
        // Uses the same indices and null skipping as the other bindValues; change both together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update loaded DianZan rows instead of treating them as
        // read-only.
        return true;
    }

}
