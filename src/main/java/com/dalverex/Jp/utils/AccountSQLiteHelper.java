package com.dalverex.Jp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalverex.Jp.config.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史登录帐号数据库: one row per phone with its (encrypted) password and the last login time.
 */
public class AccountSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "hg_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "account";

    public AccountSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE NOT NULL, password TEXT NOT NULL DEFAULT '', time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 所有帐号, newest login first.
     */
    public List<AccountBean> queryAccountList() {
        List<AccountBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"phone", "password"}, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                AccountBean bean = new AccountBean();
                bean.setPhone(cursor.getString(0));
                bean.setPassword(cursor.getString(1));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 最近登录的帐号; an empty bean (phone "") when there is none.
     */
    public AccountBean queryLatestAccount() {
        List<AccountBean> list = queryAccountList();
        return list.isEmpty() ? new AccountBean() : list.get(0);
    }

    /**
     * Inserts the phone, or moves its row to the top. An existing row's password is replaced only
     * by a non-empty one (a code login keeps a remembered password); to clear it, delete the row
     * first.
     */
    public void insertAccount(AccountBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        String phone = bean.getPhone() == null ? "" : bean.getPhone();
        String password = bean.getPassword() == null ? "" : bean.getPassword();
        ContentValues values = new ContentValues();
        values.put("time", nextTime(db));
        if (!TextUtils.isEmpty(password)) {
            values.put("password", password);
        }
        int updated = db.update(TABLE, values, "phone = ?", new String[]{phone});
        if (updated == 0) {
            values.put("phone", phone);
            values.put("password", password);
            db.insert(TABLE, null, values);
        }
    }

    public void deleteAccount(String phone) {
        getWritableDatabase().delete(TABLE, "phone = ?", new String[]{phone == null ? "" : phone});
    }

    /**
     * The current time, but always later than every stored one, so the order holds within a
     * millisecond.
     */
    private long nextTime(SQLiteDatabase db) {
        long now = System.currentTimeMillis();
        Cursor cursor = db.rawQuery("SELECT MAX(time) FROM " + TABLE, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                now = Math.max(now, cursor.getLong(0) + 1);
            }
        } finally {
            cursor.close();
        }
        return now;
    }
}
