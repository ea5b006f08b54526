/*
 * Keeps a per-user history of file translations in a local SQLite table, each row holding source
 * and target text plus from and to language codes. The nested open helper creates the table when
 * the file is first opened. insert appends entries, getAll loads a user's entries as
 * FileTransHistory objects, and deleteOne or deleteAllByUserId remove them by row id or by user.
 * Every method opens its own database handle and closes it before returning.
 */
package com.quasarix.realtimetranslation.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasarix.realtimetranslation.util.entity.FileTransHistory;

import java.util.ArrayList;
import java.util.List;

public class DBFileHistoryHelper {
    private static final String name = "dbhelper_filehistory_local.db";
    private static final int version = 1;

    private Context mContext;
    /**
     * Replaced by each method with a newly opened database and closed before the method returns,
     * so it is never reused across calls.
     */
    private SQLiteDatabase db;
    private DBFileHistoryHelper.DBOpenHelper helper;

    public DBFileHistoryHelper(Context context) {
        mContext = context;
        if (helper == null) {
            helper = new DBFileHistoryHelper.DBOpenHelper(context);
        }
    }

    /***
     * 插入
     */
    public void insert(String userid,String source,String target,String fromLanguage,
                       String toLanguage) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("source", source);
        values.put("target", target);
        values.put("fromLanguage", fromLanguage);
        values.put("toLanguage", toLanguage);
        // Remarks are stored as empty strings, not NULL, so getAll reads "" for them.
        values.put("remark1", "");
        values.put("remark2", "");
        values.put("remark3", "");
        // Each call appends a row with a new id; identical entries are not merged.
        db.insert("local_filehistory_infos", null, values);
        db.close();

    }

    /**
     * 删除
     */
    public void deleteAllByUserId(String userid) {
        db = helper.getWritableDatabase();
        // Clears the whole history for one user; other users' rows are untouched.
        db.delete("local_filehistory_infos", "userid=?", new String[]{userid});
        db.close();
    }

    /**
     * 获取列表
     */
    public List<FileTransHistory> getAll(String userid) {
        List<FileTransHistory> list = new ArrayList<FileTransHistory>();
        // There is no ORDER BY, so SQL makes no promise about row order; unlike the collect list
        // this one is not sorted newest first.
        String sql = "select * from " + "local_filehistory_infos" + " where userid=? ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        while (cursor.moveToNext()) {
            // id is read as a string, the form deleteOne takes.
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String target = cursor.getString(cursor.getColumnIndex("target"));
            String fromLanguage = cursor.getString(cursor.getColumnIndex("fromLanguage"));
            String toLanguage = cursor.getString(cursor.getColumnIndex("toLanguage"));
            String remark1 = cursor.getString(cursor.getColumnIndex("remark1"));
            String remark2 = cursor.getString(cursor.getColumnIndex("remark2"));
            String remark3 = cursor.getString(cursor.getColumnIndex("remark3"));
            FileTransHistory entity = new FileTransHistory();
            entity.setId(id);
            entity.setSource(source);
            entity.setTarget(target);
            entity.setFromLanguage(fromLanguage);
            entity.setToLanguage(toLanguage);
            entity.setRemark1(remark1);
            entity.setRemark2(remark2);
            entity.setRemark3(remark3);
            list.add(entity);
        }
        cursor.close();
        db.close();
        // An unknown userid yields an empty list, not null.
        return list;
    }

    /**
     * 删除一条数据
     */
    public void deleteOne(String id) {
        db = helper.getWritableDatabase();
        // Primary-key match, so at most one row is removed.
        db.delete("local_filehistory_infos", "id=?", new String[]{id});
        db.close();
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only at first creation of the file; SQLite does not enforce the varchar lengths
            // declared here.
            final String sql = ("create table local_filehistory_infos(id " +
                    "Integer primary key" + ",userid varchar(18)"+ ",source varchar(10000)"
                    + ",target varchar(10000)"+ ",fromLanguage varchar(16)"
                    + ",toLanguage varchar(16)"+ ",remark1 varchar(256)"+ ",remark2 varchar(256)"
                    + ",remark3 varchar(256))");
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
