/*
 * Records a free-use count per user in a local SQLite table. insert creates a user's row with the
 * count at "1", updateFreeCount overwrites it, getCount reads it back as a string ("0" when the
 * user has no row), and isExists tells whether a row for that user is present. Each method opens
 * the database through the nested helper and closes it again before returning.
 */
package com.quasarix.realtimetranslation.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
    private static final String name = "dbhelper_local.db";
    private static final int version = 1;

    private Context mContext;
    /**
     * Replaced by each method with a newly opened database and closed again, so nothing stays open
     * between calls.
     */
    private SQLiteDatabase db;
    private DBHelper.DBOpenHelper helper;

    public DBHelper(Context context) {
        mContext = context;
        if (helper == null) {
            helper = new DBHelper.DBOpenHelper(context);
        }
    }

    /***
     * 插入
     */
    public void insert(String userid) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        // Starts at "1", unlike the other counter tables here, which start at "0"; a user with no
        // row still reads as "0" from getCount.
        values.put("freecount", "1");
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        // No check for an existing row, so calling this twice for one user leaves two rows.
        db.insert("local_infos", null, values);
        db.close();
    }

    /**
     * 更新
     */
    public void updateFreeCount(String userid,String freeCount) {
        db = helper.getWritableDatabase();
        // Stores the given string as is rather than adding to it; with no matching row nothing
        // changes.
        db.execSQL("update local_infos set freecount=? where userid=? ",
                new Object[]{freeCount, userid});
        db.close();
    }

    /**
     * 判断userid是否已存在
     */
    public boolean isExists(String userid){
        String sql = "select * from " + "local_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // Any number of matching rows above zero gives true.
        int lum = 0;//记录条数
        while (cursor.moveToNext()) {
            lum ++;//有几条表记录，lum的值就是几
        }
        cursor.close();
        db.close();
        return lum > 0;
    }

    /**
     * 读取次数
     */
    public String getCount(String userid) {
        String sql = "select * from " + "local_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            // If several rows match, the last one read wins.
            count = cursor.getString(cursor.getColumnIndex("freecount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * 删除数据
     */
    public void delete(String uid) {
        db = helper.getWritableDatabase();
        // Matches the id primary key, not userid, so only a row whose id equals the argument is
        // removed.
        db.delete("local_infos", "id=?", new String[]{uid});
        db.close();
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            final String sql =  ("create table local_infos(id " +
                    "Integer primary key" + ",userid varchar(64)"+ ",freecount varchar(36)"
                    + ",remark1 varchar(256)"+ ",remark2 varchar(256)"+ ",remark3 varchar(256))");
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
