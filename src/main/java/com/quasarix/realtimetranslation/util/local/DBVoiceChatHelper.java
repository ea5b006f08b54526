/*
 * Keeps each user's conversation turns as rows of local_voice_chat_infos. insert appends one turn,
 * getAll reads a user's turns back as ChatMessage objects in id order, and deleteAllByUserId
 * removes them all. The db field is shared by all three and is reopened and closed by each call.
 */
package com.quasarix.realtimetranslation.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasarix.realtimetranslation.util.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-person conversation per user, kept in dbhelper_voice_chat_local.db. Every public method
 * opens the database, runs one statement or query, then closes it again.
 */
public class DBVoiceChatHelper {

    private static final String name = "dbhelper_voice_chat_local.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is higher than the one stored in the
     * database file.
     */
    private static final int version = 1;

    private Context mContext;
    private SQLiteDatabase db;
    private DBVoiceChatHelper.DBOpenHelper helper;

    public DBVoiceChatHelper(Context context) {
        mContext = context;
        // A new instance's helper is still null, so each DBVoiceChatHelper makes its own open
        // helper on the same database file.
        if (helper == null) {
            helper = new DBVoiceChatHelper.DBOpenHelper(context);
        }
    }

    /***
     * 插入
     */
    public void insert(String userid, String role, String source, String target, String targetTts,
                       String languageType, String bdLanguageType) {
        // On first use this creates the file and the table through DBOpenHelper.onCreate.
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("role", role);
        values.put("source", source);
        values.put("target", target);
        values.put("target_tts", targetTts);
        values.put("languageType", languageType);
        values.put("bdLanguageType", bdLanguageType);
        // id is an INTEGER PRIMARY KEY, so SQLite fills it in, normally larger than any earlier
        // row's, which is the order getAll returns.
        db.insert("local_voice_chat_infos", null, values);
        db.close();
    }

    /**
     * 删除
     */
    public void deleteAllByUserId(String userid) {
        db = helper.getWritableDatabase();
        // Only rows with this userid go; a user with no rows deletes nothing and raises no error.
        db.delete("local_voice_chat_infos", "userid=?", new String[]{userid});
        db.close();
    }

    /**
     * 获取列表, oldest first (the order the conversation is shown in).
     */
    public List<ChatMessage> getAll(String userid) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        String sql = "select * from " + "local_voice_chat_infos" + " where userid=? order by id asc ";
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        // A user with no rows gives an empty list, not null.
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setRole(cursor.getString(cursor.getColumnIndex("role")));
            message.setSource(cursor.getString(cursor.getColumnIndex("source")));
            message.setTarget(cursor.getString(cursor.getColumnIndex("target")));
            // What insert stored as targetTts comes back through setTarget_tts_filepath; id and
            // userid are not copied into the message.
            message.setTarget_tts_filepath(cursor.getString(cursor.getColumnIndex("target_tts")));
            message.setLanguageType(cursor.getString(cursor.getColumnIndex("languageType")));
            message.setBdLanguageType(cursor.getString(cursor.getColumnIndex("bdLanguageType")));
            list.add(message);
        }
        cursor.close();
        db.close();
        return list;
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // target_tts holds the Base64 audio of the translation, so it is a text column.
            final String sql = ("create table local_voice_chat_infos(id " +
                    "Integer primary key" + ",userid varchar(18)" + ",role varchar(4)"
                    + ",source varchar(10000)" + ",target varchar(10000)" + ",target_tts text"
                    + ",languageType varchar(16)" + ",bdLanguageType varchar(16))");
            // Runs only when the database file is new, so a change to this statement does not
            // reach a database that already exists.
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
