package com.melnodex.games.aiword.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.games.aiword.ui.model.BookStep;

import e4.b_2;

import ec.a_2;
import ec.i_2;

import jc.c_2;

/**
 * DAO for table "BOOK_STEP".
 */
public class BookStepDao extends a_2<BookStep, Long> {

    public static final String TABLENAME = "BOOK_STEP";

    /**
     * Properties of entity BookStep.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0-3 must match the column order in createTable, the cursor offsets in f0 and
         * g0, and the bind indices (ordinal + 1) in d and e. Reordering one without the others
         * shifts every column.
         */
        public final static i_2 Id = new i_2(0, Long.class, "id", true, "_id");
        public final static i_2 Uid = new i_2(1, String.class, "uid", false, "UID");
        public final static i_2 Bid = new i_2(2, Long.class, "bid", false, "BID");
        public final static i_2 Step = new i_2(3, int.class, "step", false, "STEP");
    }


    public BookStepDao(lc.a_2 config) {
        super(config);
    }

    public BookStepDao(lc.a_2 config, b_2 daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(jc.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns a new value
        // when NULL is inserted.
        db.b("CREATE TABLE " + constraint + "\"BOOK_STEP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"BID\" INTEGER," + // 2: bid
                "\"STEP\" INTEGER NOT NULL );"); // 3: step
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(jc.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_STEP\"";
        db.b(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long v(BookStep entity) {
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
    public boolean E(BookStep entity) {
        // An entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long h0(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the entity may start mid-row. With offset 4, id
        // comes from column 4 and step from column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BookStep f0(Cursor cursor, int offset) {
        // STEP is read with no null check; this relies on its NOT NULL constraint.
        BookStep entity = new BookStep(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bid
                cursor.getInt(offset + 3) // step
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void g0(Cursor cursor, BookStep entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStep(cursor.getInt(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long t0(BookStep entity, long rowId) {
        // Stores the rowid assigned on insert in the entity, so it carries the key it was saved
        // under.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void d(SQLiteStatement stmt, BookStep entity) {
        // Null fields are skipped below, so clearing first stops a value bound for the previous
        // entity from being reused. Unset parameters are NULL, so a null id lets SQLite assign
        // one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(3, bid);
        }
        // step is a primitive and always bound, matching its NOT NULL column.
        stmt.bindLong(4, entity.getStep());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void e(c_2 stmt, BookStep entity) {
        // Uses the same indices and null skipping as d; keep both in step.
        stmt.g();

        Long id = entity.getId();
        if (id != null) {
            stmt.d(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.b(2, uid);
        }

        Long bid = entity.getBid();
        if (bid != null) {
            stmt.d(3, bid);
        }
        stmt.d(4, entity.getStep());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean P() {
        return true;
    }

}
