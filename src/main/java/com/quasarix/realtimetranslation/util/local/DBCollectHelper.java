/*
 * Keeps a per-user list of saved translation pairs (source text, target text and four language
 * codes) in a local SQLite table. The nested open helper creates the table the first time the
 * database file is opened. Each public method then opens a writable database through that helper,
 * runs one statement or query, and closes it again, so no connection stays open between calls.
 * insert writes rows, getAll reads them back newest first, deleteOne removes a single entry by row
 * id, and deleteAllByUserId clears every entry for a user.
 */
package com.quasarix.realtimetranslation.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasarix.realtimetranslation.util.entity.CollectEntity;

import java.util.ArrayList;
import java.util.List;

public class DBCollectHelper {

    /**
     * Database file name and schema version passed to SQLiteOpenHelper; the helper calls onCreate
     * when the file does not exist and compares this version to decide whether onUpgrade runs.
     */
    private static final String name = "dbhelper_collect_local.db";
    private static final int version = 1;

    private Context mContext;
    /**
     * Overwritten by every method with a freshly opened database and closed before that method
     * returns, so it holds nothing usable between calls.
     */
    private SQLiteDatabase db;
    private DBCollectHelper.DBOpenHelper helper;

    public DBCollectHelper(Context context) {
        mContext = context;
        if (helper == null) {
            helper = new DBCollectHelper.DBOpenHelper(context);
        }
    }

    /***
     * 插入
     */
    public void insert(String userid,String source,String target,String languageType,
                       String bdLanguageType,String dstLanguageType,String dstBdLanguageType) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("source", source);
        values.put("target", target);
        values.put("languageType", languageType);
        values.put("bdLanguageType", bdLanguageType);
        values.put("dstLanguageType", dstLanguageType);
        values.put("dstBdLanguageType", dstBdLanguageType);
        // The three remark columns are filled with empty strings rather than left NULL, so getAll
        // returns "" for them on rows written here.
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        // Each call adds a new row with an auto-assigned id; nothing checks for an existing
        // identical pair, so saving the same text twice gives two entries.
        db.insert("local_collect_infos", null, values);
        db.close();
    }

    /**
     * 删除
     */
    public void deleteAllByUserId(String userid) {
        db = helper.getWritableDatabase();
        // Removes every row for this user in one statement; a userid with no rows deletes nothing
        // and raises no error.
        db.delete("local_collect_infos", "userid=?", new String[]{userid});
        db.close();
    }

    /**
     * 获取列表
     */
    public List<CollectEntity> getAll(String userid) {
        List<CollectEntity> list = new ArrayList<CollectEntity>();
        // Ordering by id descending returns the most recently inserted rows first, since SQLite
        // normally assigns a new INTEGER PRIMARY KEY as one more than the current largest id; e.g.
        // rows with ids 1, 2 and 3 come back as 3, 2, 1.
        String sql = "select * from " + "local_collect_infos" + " where userid=? order by id desc ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        while (cursor.moveToNext()) {
            // The id is read as a string, the same form deleteOne takes, so an entry from this
            // list can be removed individually.
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String target = cursor.getString(cursor.getColumnIndex("target"));
            String languageType = cursor.getString(cursor.getColumnIndex("languageType"));
            String bdLanguageType = cursor.getString(cursor.getColumnIndex("bdLanguageType"));
            String dstLanguageType = cursor.getString(cursor.getColumnIndex("dstLanguageType"));
            String dstBdLanguageType = cursor.getString(cursor.getColumnIndex("dstBdLanguageType"));
            String remark1 = cursor.getString(cursor.getColumnIndex("remark1"));
            String remark2 = cursor.getString(cursor.getColumnIndex("remark2"));
            String remark3 = cursor.getString(cursor.getColumnIndex("remark3"));
            CollectEntity entity = new CollectEntity();
            entity.setId(id);
            entity.setSource(source);
            entity.setTarget(target);
            entity.setLanguageType(languageType);
            entity.setBdLanguageType(bdLanguageType);
            entity.setDstLanguageType(dstLanguageType);
            entity.setDstBdLanguageType(dstBdLanguageType);
            entity.setRemark1(remark1);
            entity.setRemark2(remark2);
            entity.setRemark3(remark3);
            list.add(entity);
        }
        cursor.close();
        db.close();
        // A userid with no rows yields an empty list, not null.
        return list;
    }

    /**
     * 删除一条数据
     */
    public void deleteOne(String id) {
        db = helper.getWritableDatabase();
        // Matches the primary key, so it affects at most one row; an unknown id deletes nothing.
        db.delete("local_collect_infos", "id=?", new String[]{id});
        db.close();
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created. SQLite does not enforce varchar
            // lengths, so the declared sizes do not cap how much text a column holds.
            final String sql = ("create table local_collect_infos(id " +
                    "Integer primary key" + ",userid varchar(18)"+ ",source varchar(10000)"
            + ",target varchar(10000)"+ ",languageType varchar(16)"+ ",bdLanguageType varchar(16)"
                    + ",dstLanguageType varchar(16)"+ ",dstBdLanguageType varchar(16)"
            + ",remark1 varchar(256)"+ ",remark2 varchar(256)"+ ",remark3 varchar(256))");
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
