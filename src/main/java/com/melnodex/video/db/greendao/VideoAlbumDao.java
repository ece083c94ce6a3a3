/*
 * Maps VideoRecord objects to rows of the VIDEO_ALBUM SQLite table through greenDAO's AbstractDao,
 * which calls these methods when it inserts, updates and loads. createTable and dropTable manage
 * the schema. The two bindValues methods turn an entity into statement parameters, and the two
 * readEntity methods turn a cursor row back into an entity. All of them share one contract: a
 * field's column position is the same in the CREATE TABLE list, in the bind index minus one, and
 * in the cursor offset. After an insert, the generated rowid flows back onto the entity through
 * updateKeyAfterInsert, so getKey and hasKey then see it.
 */
package com.melnodex.video.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.games.aiword.db.greendao.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import app.model2.VideoRecord;

/**
 * DAO for table "VIDEO_ALBUM".
*/
public class VideoAlbumDao extends AbstractDao<VideoRecord, Long> {

    /**
     * The same name is written out again as a quoted literal in createTable and dropTable, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "VIDEO_ALBUM";

    /**
     * Properties of entity VideoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal here is the column's position in the CREATE TABLE statement. It also sets
         * the bind index in both bindValues (ordinal + 1) and the cursor index in both readEntity (offset +
         * ordinal), so a column added or reordered must change all five places together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property Method = new Property(3, int.class, "method", false, "METHOD");
        public final static Property Restype = new Property(4, String.class, "restype", false, "RESTYPE");
        public final static Property Tracks = new Property(5, int.class, "tracks", false, "TRACKS");
        public final static Property Playcnt = new Property(6, long.class, "playcnt", false, "PLAYCNT");
        /**
         * Stored as an INTEGER column holding 1 or 0, because SQLite has no boolean type.
         */
        public final static Property IsHistory = new Property(7, boolean.class, "isHistory", false, "IS_HISTORY");
        public final static Property Timestamp = new Property(8, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Score = new Property(9, String.class, "score", false, "SCORE");
        public final static Property Mark = new Property(10, String.class, "mark", false, "MARK");
        public final static Property Area = new Property(11, String.class, "area", false, "AREA");
        /**
         * DESC is an SQL keyword; createTable quotes every column name, which lets it serve as a
         * column name there.
         */
        public final static Property Desc = new Property(12, String.class, "desc", false, "DESC");
        public final static Property TvYear = new Property(13, String.class, "tvYear", false, "TV_YEAR");
        public final static Property Pic_v = new Property(14, String.class, "pic_v", false, "PIC_V");
        public final static Property VideoName = new Property(15, String.class, "videoName", false, "VIDEO_NAME");
        public final static Property VideoId = new Property(16, int.class, "videoId", false, "VIDEO_ID");
        public final static Property VideoPic = new Property(17, String.class, "videoPic", false, "VIDEO_PIC");
        public final static Property VideoUrl = new Property(18, String.class, "videoUrl", false, "VIDEO_URL");
        /**
         * Ordinal 19 is the last column, so a row has 20 columns, bind indexes run from 1 to 20,
         * and cursor reads run from offset to offset + 19.
         */
        public final static Property VideoPlaycnt = new Property(19, long.class, "videoPlaycnt", false, "VIDEO_PLAYCNT");
    };


    /**
     * Builds the DAO without a session, so the superclass gets only the table config.
     */
    public VideoAlbumDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao together with the config.
     */
    public VideoAlbumDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession adapter) {
        super(config, adapter);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every String field becomes a nullable TEXT column, and every primitive field becomes an
        // INTEGER NOT NULL column. "_id" INTEGER PRIMARY KEY becomes SQLite's rowid alias, so an
        // unbound id gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_ALBUM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PIC\" TEXT," + // 2: pic
                "\"METHOD\" INTEGER NOT NULL ," + // 3: method
                "\"RESTYPE\" TEXT," + // 4: restype
                "\"TRACKS\" INTEGER NOT NULL ," + // 5: tracks
                "\"PLAYCNT\" INTEGER NOT NULL ," + // 6: playcnt
                "\"IS_HISTORY\" INTEGER NOT NULL ," + // 7: isHistory
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 8: timestamp
                "\"SCORE\" TEXT," + // 9: score
                "\"MARK\" TEXT," + // 10: mark
                "\"AREA\" TEXT," + // 11: area
                "\"DESC\" TEXT," + // 12: desc
                "\"TV_YEAR\" TEXT," + // 13: tvYear
                "\"PIC_V\" TEXT," + // 14: pic_v
                "\"VIDEO_NAME\" TEXT," + // 15: videoName
                "\"VIDEO_ID\" INTEGER NOT NULL ," + // 16: videoId
                "\"VIDEO_PIC\" TEXT," + // 17: videoPic
                "\"VIDEO_URL\" TEXT," + // 18: videoUrl
                "\"VIDEO_PLAYCNT\" INTEGER NOT NULL );"); // 19: videoPlaycnt
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true, it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_ALBUM\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, VideoRecord entity) {
        // The statement may be reused from an earlier entity. Without this reset, a field skipped
        // below for being null would keep the earlier entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so the INTEGER PRIMARY KEY column gets NULL and SQLite
            // assigns the next rowid; updateKeyAfterInsert then copies that rowid back.
            stmt.bindLong(1, id);
        }
 
        // A null String is not bound at all; after clearBindings that leaves the parameter as SQL
        // NULL, which the TEXT column allows.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        // Primitive fields are bound without a null check because they cannot be null, which
        // matches the NOT NULL columns.
        stmt.bindLong(4, entity.getMethod());
 
        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(5, restype);
        }
        stmt.bindLong(6, entity.getTracks());
        stmt.bindLong(7, entity.getPlaycnt());
        // Maps true to 1 and false to 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(8, entity.getIsHistory() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimestamp());
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(10, score);
        }
 
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(11, mark);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(12, area);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
 
        String tvYear = entity.getTvYear();
        if (tvYear != null) {
            stmt.bindString(14, tvYear);
        }
 
        String pic_v = entity.getPic_v();
        if (pic_v != null) {
            stmt.bindString(15, pic_v);
        }
 
        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(16, videoName);
        }
        // Uses bind index 17 for ordinal 16, always one more than the Properties ordinal, since
        // SQLite parameters start at 1.
        stmt.bindLong(17, entity.getVideoId());
 
        String videoPic = entity.getVideoPic();
        if (videoPic != null) {
            stmt.bindString(18, videoPic);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(19, videoUrl);
        }
        // Index 20 is the highest; a new column would take index 21 here and in the other
        // bindValues.
        stmt.bindLong(20, entity.getVideoPlaycnt());
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VideoRecord entity) {
        // This binds exactly the same indexes and values as the SQLiteStatement bindValues. Keep the two methods in step when
        // columns change.
        stmt.clearBindings();
 
        // Like the SQLiteStatement version, a null id is left unbound so the database assigns the
        // key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        stmt.bindLong(4, entity.getMethod());
 
        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(5, restype);
        }
        stmt.bindLong(6, entity.getTracks());
        stmt.bindLong(7, entity.getPlaycnt());
        // The same 1/0 encoding as in the SQLiteStatement version; readEntity relies on it.
        stmt.bindLong(8, entity.getIsHistory() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimestamp());
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(10, score);
        }
 
        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(11, mark);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(12, area);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
 
        String tvYear = entity.getTvYear();
        if (tvYear != null) {
            stmt.bindString(14, tvYear);
        }
 
        String pic_v = entity.getPic_v();
        if (pic_v != null) {
            stmt.bindString(15, pic_v);
        }
 
        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(16, videoName);
        }
        stmt.bindLong(17, entity.getVideoId());
 
        String videoPic = entity.getVideoPic();
        if (videoPic != null) {
            stmt.bindString(18, videoPic);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(19, videoUrl);
        }
        // The binding ends at index 20, like the other method.
        stmt.bindLong(20, entity.getVideoPlaycnt());
    }

    @Override
    public Long getKey(VideoRecord entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the entity without a null check, so the caller must pass a
     * non-null entity.
     */
    @Override
    public boolean hasKey(VideoRecord entity) {
        // True once the entity has an id, whether set by the caller or written back by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao refill an entity it already holds through readEntity(Cursor,
     * VideoRecord, int), instead of only building new ones.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this table's columns start. With offset 0, id is read
        // at column 0 and videoPlaycnt at column 19. If this table's columns follow 20 others in a
        // joined row, offset is 20, so id comes from column 20 and videoPlaycnt from column 39.
        // Nullable columns are checked with isNull so they come back as null instead of a value
        // from getString or getLong. NOT NULL columns are read directly.
        VideoRecord entity = new VideoRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.getInt(offset + 3), // method
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // restype
            cursor.getInt(offset + 5), // tracks
            cursor.getLong(offset + 6), // playcnt
            cursor.getShort(offset + 7) != 0, // isHistory
            cursor.getLong(offset + 8), // timestamp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // score
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mark
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // area
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // desc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tvYear
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pic_v
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // videoName
            cursor.getInt(offset + 16), // videoId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // videoPic
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // videoUrl
            cursor.getLong(offset + 19) // videoPlaycnt
        );
        // The entity is built in one constructor call, so the argument order must match the
        // VideoRecord constructor's parameter order exactly.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {
        // Fills an existing entity from the same column offsets that readEntity(Cursor, int) reads. The two methods
        // must stay aligned.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Each setter reads the same offset + ordinal column as the matching constructor argument
        // in readEntity(Cursor, int).
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMethod(cursor.getInt(offset + 3));
        entity.setRestype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTracks(cursor.getInt(offset + 5));
        entity.setPlaycnt(cursor.getLong(offset + 6));
        // Any non-zero stored value reads as true, so 1, the value bindValues writes, gives true.
        entity.setIsHistory(cursor.getShort(offset + 7) != 0);
        entity.setTimestamp(cursor.getLong(offset + 8));
        entity.setScore(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setArea(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTvYear(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPic_v(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVideoName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVideoId(cursor.getInt(offset + 16));
        entity.setVideoPic(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVideoUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // videoPlaycnt is read without an isNull check, like the other NOT NULL columns.
        entity.setVideoPlaycnt(cursor.getLong(offset + 19));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset + 0, returning null for a NULL id, which matches what
        // getKey gives for an entity without an id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(VideoRecord entity, long rowId) {
        // Puts the rowid from the insert onto the entity, so a later hasKey call returns true and
        // updates find the row.
        entity.setId(rowId);
        // The rowid is boxed and returned as the entity's new key, which is the same value now
        // stored in its id.
        return rowId;
    }
}
