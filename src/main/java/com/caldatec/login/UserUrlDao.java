package com.caldatec.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldatec.model.UpdateInfo;

import java.util.ArrayList;

/** The saved accounts in table userurl, one per slot of the account grid. */
public class UserUrlDao {
    public static final int SLOTS = 9;
    private final UrlDbHelper helper;

    public UserUrlDao(Context context) {
        helper = new UrlDbHelper(context, "userurl.db", null, 2);
    }

    /** One entry per slot: the saved row, or an empty one with id 0 and its slot number. */
    public ArrayList<UpdateInfo> loadAllUrls() {
        ArrayList<UpdateInfo> slots = new ArrayList<UpdateInfo>();
        for (int i = 1; i <= SLOTS; i++) {
            UpdateInfo empty = new UpdateInfo();
            empty.setPriority(i);
            slots.add(empty);
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select id, setid, comm, url, username, userpass, interstr, onlinehold, qh, sendurl, szyxdoorkey from userurl", null);
        while (c.moveToNext()) {
            int slot = c.getInt(1);
            if (slot < 1 || slot > SLOTS) {
                continue;
            }
            UpdateInfo row = slots.get(slot - 1);
            row.setVersionCode(c.getInt(0));
            row.setVersionName(text(c, 2));
            row.setFileName(text(c, 3));
            row.setLoadUrl(text(c, 4));
            row.setDescription(text(c, 5));
            row.setMd5(text(c, 6));
            row.setSize(c.getInt(7));
            row.setStatus(c.getInt(8));
            row.setTitle(text(c, 9));
            row.setUpdateTime(text(c, 10));
        }
        c.close();
        helper.close();
        return slots;
    }

    private static String text(Cursor c, int column) {
        return c.isNull(column) ? "" : c.getString(column);
    }

    private static ContentValues account(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("setid", info.getPriority());
        values.put("comm", info.getVersionName());
        values.put("url", info.getFileName());
        values.put("username", info.getLoadUrl());
        values.put("userpass", info.getDescription());
        return values;
    }

    public void insertUserUrl(UpdateInfo info) {
        helper.getWritableDatabase().insert("userurl", null, account(info));
        helper.close();
    }

    public void updateUserUrl(UpdateInfo info) {
        update(account(info), info);
    }

    public void updateSendSettings(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("interstr", info.getMd5());
        values.put("onlinehold", info.getSize());
        values.put("qh", info.getStatus());
        values.put("sendurl", info.getTitle());
        update(values, info);
    }

    public void updateDoorKey(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("szyxdoorkey", info.getUpdateTime());
        update(values, info);
    }

    private void update(ContentValues values, UpdateInfo info) {
        helper.getWritableDatabase().update("userurl", values, "id = ?", new String[]{String.valueOf(info.getVersionCode())});
        helper.close();
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete("userurl", null, null);
        helper.close();
    }
}
