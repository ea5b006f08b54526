/*
 * Tracks per-user usage counters for text, audio, video file, audio file, and Word, PDF and TXT
 * files in a local SQLite table, with a row keyed by userid. A user's row must be created with
 * insert before any update has an effect, because each update only rewrites rows whose userid
 * matches; isExists tells a caller whether that row is there. Counts are stored and returned as
 * strings, and the Word, PDF and TXT counts live in the remark1, remark2 and remark3 columns.
 * Every method opens the database through the nested helper, runs one statement and closes it
 * again.
 */
package com.quasarix.realtimetranslation.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DBCountHelper {
    private static final String name = "dbhelper_count_new_local.db";
    private static final int version = 1;

    private Context mContext;
    /**
     * Reassigned by every method to a newly opened database and closed before the method returns,
     * so it carries no open connection between calls.
     */
    private SQLiteDatabase db;
    private DBCountHelper.DBOpenHelper helper;

    public DBCountHelper(Context context) {
        mContext = context;
        if (helper == null) {
            helper = new DBOpenHelper(context);
        }
    }

    /***
     * 插入
     */
    public void insert(String userid) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        // Every dedicated counter starts at "0"; the remark columns, which hold the Word, PDF and
        // TXT counts, start as empty strings, which their getters turn into "0".
        values.put("textCount", "0");
        values.put("audioCount", "0");
        values.put("videofileCount", "0");
        values.put("audiofileCount", "0");
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        // Adds a row even if the user already has one; after a second insert for the same user
        // there are duplicate rows, updates change both, and the getters report the value from the
        // last row the cursor visits.
        db.insert("local_count_infos", null, values);
        db.close();
    }

    /**
     * text 更新
     */
    public void updateTextCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // The new value is written as given, not added to the stored one: to record one more use,
        // the value read with getTextCount, e.g. "3", has to be turned into "4" and passed back
        // here. If no row matches userid, the update changes nothing and reports no error.
        db.execSQL("update local_count_infos set textCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * text 读取次数
     */
    public String getTextCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // Returned when no row matches the userid, so a user who was never inserted reads as "0".
        String count = "0";
        // With several matching rows each one overwrites count, so the last row read wins.
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("textCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * audio 更新
     */
    public void updateAudioCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // The parameter named textCount carries the audio count here; it is only the value to
        // store in audioCount.
        db.execSQL("update local_count_infos set audioCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * audio 读取次数
     */
    public String getAudioCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("audioCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * video file 读取次数
     */
    public String getVideoFileCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // Like the other non-remark getters, a stored NULL would come back as null rather than
        // "0"; insert always writes "0", so rows it creates never hit that case.
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("videofileCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * video file 更新
     */
    public void updateVideoFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // Writes videofileCount for matching rows; as with every update here, the row created by
        // insert must already exist.
        db.execSQL("update local_count_infos set videofileCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * audio file 更新
     */
    public void updateAudioFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_infos set audiofileCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * audio file 读取次数
     */
    public String getAudioFileCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("audiofileCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Word file 修改次数
     */
    public void updateWordFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // Word file counts are kept in the remark1 column, since the schema has no column named
        // for them.
        db.execSQL("update local_count_infos set remark1=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * Word file 读取次数
     */
    public String getWordFileCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("remark1"));
        }
        cursor.close();
        db.close();
        // A row made by insert has remark1 set to "", and a NULL column also counts as empty, so
        // both come back as "0"; e.g. a fresh user gets "0", not "". Only the three remark-backed
        // getters apply this step.
        if (TextUtils.isEmpty(count)){
            return "0";
        }
        return count;
    }

    /**
     * PDF file 修改次数
     */
    public void updatePdfFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // PDF file counts use remark2, set to "" by insert and read back by getPdfFileCount.
        db.execSQL("update local_count_infos set remark2=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * PDF file 读取次数
     */
    public String getPdfFileCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("remark2"));
        }
        cursor.close();
        db.close();
        // Same empty-to-"0" mapping as the Word count, applied to remark2.
        if (TextUtils.isEmpty(count)){
            return "0";
        }
        return count;
    }

    /**
     * TXT file 修改次数
     */
    public void updateTxtFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // TXT file counts use remark3, set to "" by insert.
        db.execSQL("update local_count_infos set remark3=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * TXT file 读取次数
     */
    public String getTxtFileCount(String userid) {
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("remark3"));
        }
        cursor.close();
        db.close();
        if (TextUtils.isEmpty(count)){
            return "0";
        }
        return count;
    }
    
    /**
     * 判断userid是否已存在
     */
    public boolean isExists(String userid){
        String sql = "select * from " + "local_count_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // Counts every row with this userid; any count above zero means the row exists, and
        // duplicates still give true.
        int lum = 0;//记录条数
        while (cursor.moveToNext()) {
            lum ++;//有几条表记录，lum的值就是几
        }
        cursor.close();
        db.close();
        return lum > 0;
    }

    /**
     * 删除数据
     */
    public void delete(String uid) {
        db = helper.getWritableDatabase();
        // Matches the id primary key column, not userid, so the argument is compared with row ids
        // and only a row whose id equals it is removed.
        db.delete("local_count_infos", "id=?", new String[]{uid});
        db.close();
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created. Counters are varchar columns,
            // matching the string values the methods store and return.
            final String sql =  ("create table local_count_infos(id " +
                    "Integer primary key" + ",userid varchar(64)"+ ",textCount varchar(36)"
                    + ",audioCount varchar(36)"+ ",videofileCount varchar(36)"
                    + ",audiofileCount varchar(36)"+ ",remark1 varchar(256)"+ ",remark2 varchar(256)"
                    + ",remark3 varchar(256))");
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
