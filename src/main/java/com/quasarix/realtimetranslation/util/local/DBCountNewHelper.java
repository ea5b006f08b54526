/*
 * Stores three more per-user usage counters (camera, Excel file and PPT file) in a row keyed by
 * userid, in a local SQLite file of its own. insert creates the row with each counter at "0"; the
 * update methods overwrite one counter for rows matching the userid, and the getters read it back
 * as a string, giving "0" when no row exists. isExists reports whether a row for a user is already
 * present, which matters because insert itself never checks. Each method opens the database
 * through the nested helper and closes it before returning.
 */
package com.quasarix.realtimetranslation.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCountNewHelper {
    /**
     * A separate file from DBCountHelper's database, so this table is created by this class's own
     * helper and its version is tracked independently.
     */
    private static final String name = "dbhelper_count_new2_local.db";
    private static final int version = 1;

    private Context mContext;
    /**
     * Replaced by each method with a newly opened database and closed again before that method
     * returns.
     */
    private SQLiteDatabase db;
    private DBCountNewHelper.DBOpenHelper helper;

    public DBCountNewHelper(Context context) {
        mContext = context;
        if (helper == null) {
            helper = new DBCountNewHelper.DBOpenHelper(context);
        }
    }

    /***
     * 插入
     */
    public void insert(String userid) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        // Counters start at "0"; the remarks start empty and have no getter or setter in this
        // class.
        values.put("camareCount", "0");
        values.put("excelfileCount", "0");
        values.put("pptfileCount", "0");
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        // No duplicate check is made; calling isExists first avoids a second row for the same
        // userid.
        db.insert("local_count_new_infos", null, values);
        db.close();
    }

    /**
     * camare 更新
     */
    public void updateCamareCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // Sets the stored value to exactly what is passed, e.g. "5" replaces whatever was there;
        // an update for a userid with no row changes nothing.
        db.execSQL("update local_count_new_infos set camareCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * camare 读取次数
     */
    public String getCamareCount(String userid) {
        String sql = "select * from " + "local_count_new_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // Returned when the user has no row; otherwise the value from the last matching row the
        // cursor reaches.
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("camareCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Excel file 更新
     */
    public void updateExcelFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        db.execSQL("update local_count_new_infos set excelfileCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * Excel 读取次数
     */
    public String getExcelFileCount(String userid) {
        String sql = "select * from " + "local_count_new_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            // Reads excelfileCount; with duplicate rows only the last one's value is returned.
            count = cursor.getString(cursor.getColumnIndex("excelfileCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * PPT 更新
     */
    public void updatePPTFileCount(String userid,String textCount) {
        db = helper.getWritableDatabase();
        // Writes pptfileCount for every row whose userid matches.
        db.execSQL("update local_count_new_infos set pptfileCount=? where userid=? ",
                new Object[]{textCount, userid});
        db.close();
    }

    /**
     * PPT 读取次数
     */
    public String getPPTFileCount(String userid) {
        String sql = "select * from " + "local_count_new_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        String count = "0";
        while (cursor.moveToNext()) {
            count = cursor.getString(cursor.getColumnIndex("pptfileCount"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * 判断userid是否已存在
     */
    public boolean isExists(String userid){
        String sql = "select * from " + "local_count_new_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // Any matching row makes this true, however many there are.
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
        // Deletes by the id primary key, not by userid, so a row id has to be passed.
        db.delete("local_count_new_infos", "id=?", new String[]{uid});
        db.close();
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; the column names used by every
            // method above must match these exactly.
            final String sql =  ("create table local_count_new_infos(id " +
                    "Integer primary key" + ",userid varchar(64)"+ ",camareCount varchar(36)"
                    + ",excelfileCount varchar(36)"+ ",pptfileCount varchar(36)"+ ",remark1 varchar(256)"
                    + ",remark2 varchar(256)"+ ",remark3 varchar(256))");
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
