package com.melnodex.games.aiword.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.games.aiword.ui.model.DianZan;

import e4.b_2;

import ec.a_2;
import ec.i_2;

import jc.c_2;

/**
 * DAO for table "DIAN_ZAN".
 */
public class DianZanDao extends a_2<DianZan, Long> {

    public static final String TABLENAME = "DIAN_ZAN";

    /**
     * Properties of entity DianZan.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0-3 must match the createTable column order, the cursor offsets in f0 and g0,
         * and the bind indices (ordinal + 1) in d and e.
         */
        public final static i_2 Id = new i_2(0, Long.class, "id", true, "_id");
        public final static i_2 Uid = new i_2(1, String.class, "uid", false, "UID");
        public final static i_2 Rid = new i_2(2, long.class, "rid", false, "RID");
        public final static i_2 Time = new i_2(3, long.class, "time", false, "TIME");
    }


    public DianZanDao(lc.a_2 config) {
        super(config);
    }

    public DianZanDao(lc.a_2 config, b_2 daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(jc.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns one when NULL
        // is inserted.
        db.b("CREATE TABLE " + constraint + "\"DIAN_ZAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"TIME\" INTEGER NOT NULL );"); // 3: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(jc.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIAN_ZAN\"";
        db.b(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long v(DianZan entity) {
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
    public boolean E(DianZan entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long h0(Cursor cursor, int offset) {
        // Reading is relative to offset; with offset 2, id is column 2 and time is column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DianZan f0(Cursor cursor, int offset) {
        // rid and time have no null check; this relies on their NOT NULL constraints.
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
    public void g0(Cursor cursor, DianZan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRid(cursor.getLong(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long t0(DianZan entity, long rowId) {
        // Stores the rowid assigned on insert in the entity, so it keeps the key it was saved
        // under.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void d(SQLiteStatement stmt, DianZan entity) {
        // Clearing prevents a previous entity's id or uid from staying bound when this one's is
        // null. Unset parameters bind as NULL, so a null id gets a new rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        // rid and time are primitives and always bound, so these NOT NULL columns never receive
        // NULL here.
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void e(c_2 stmt, DianZan entity) {
        // Uses the same indices and null skipping as d; change both together.
        stmt.g();

        Long id = entity.getId();
        if (id != null) {
            stmt.d(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.b(2, uid);
        }
        stmt.d(3, entity.getRid());
        stmt.d(4, entity.getTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean P() {
        return true;
    }

}
