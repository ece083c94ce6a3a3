/*
 * Maps BookStep objects to rows of the BOOK_STEP SQLite table for greenDAO's AbstractDao. The base
 * class uses createTable and dropTable for the schema, the two bindValues methods to fill insert
 * and update statements, and readKey and the two readEntity methods to turn cursor rows back into
 * objects. All of these share the same column positions: id at 0, uid at 1, bid at 2 and step at
 * 3. Bind indices are one higher because SQLite parameters start at 1. An entity saved without an
 * id gets one from the database through updateKeyAfterInsert.
 */
package com.melnodex.games.aiword.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.games.aiword.ui.model.BookStep;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "BOOK_STEP".
 */
public class BookStepDao extends AbstractDao<BookStep, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable; changing one
     * alone makes them refer to different tables.
     */
    public static final String TABLENAME = "BOOK_STEP";

    /**
     * Properties of entity BookStep.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0-3 must match the column order in createTable, the cursor offsets in both
         * readEntity, and the bind indices (ordinal + 1) in both bindValues. Reordering one without the others
         * shifts every column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Bid = new Property(2, Long.class, "bid", false, "BID");
        /**
         * Step is a primitive int, unlike the nullable Long and String properties, so its column
         * is NOT NULL and it is read and bound without a null check.
         */
        public final static Property Step = new Property(3, int.class, "step", false, "STEP");
    }


    public BookStepDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public BookStepDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "BOOK_STEP" (...), so
        // calling it on a database that already has the table does nothing; with false, that call
        // fails with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, which is why a NULL id on
        // insert gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_STEP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"BID\" INTEGER," + // 2: bid
                "\"STEP\" INTEGER NOT NULL );"); // 3: step
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_STEP\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(BookStep entity) {
        // A null entity yields null here instead of an exception, whereas hasKey dereferences its
        // argument directly.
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
    public boolean hasKey(BookStep entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset lets the entity's columns start later in a cursor that
        // also holds other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BookStep readEntity(Cursor cursor, int offset) {
        // Nullable columns turn SQL NULL into Java null, while step at offset 3 is read straight
        // with getInt because STEP cannot be NULL.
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
    public void readEntity(Cursor cursor, BookStep entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructing
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStep(cursor.getInt(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(BookStep entity, long rowId) {
        // rowId is the rowid SQLite reports for the insert, which is the _id value because _id is
        // the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, BookStep entity) {
        // Clearing first sets every parameter to NULL, so a field skipped below is stored as NULL
        // instead of keeping a value left from an earlier binding.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving parameter 1 NULL on insert lets SQLite pick the id: if the largest _id is 7, the
        // new row gets 8.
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
        // Step is bound unconditionally because a primitive int cannot be null and the column
        // rejects NULL.
        stmt.bindLong(4, entity.getStep());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, BookStep entity) {
        // Uses the same indices and null skipping as the other bindValues; keep both in step.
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
        stmt.bindLong(4, entity.getStep());
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that rows of this entity may be updated after they are
        // loaded.
        return true;
    }

}
