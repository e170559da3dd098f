/*
 * Stores up to nine saved accounts in the SQLite table userurl, one per slot of a 1 to 9 grid
 * given by column setid, and converts rows to and from UpdateInfo. loadAllUrls returns a full list
 * with one entry per slot and fills in the saved rows. The writers touch three separate column
 * groups: account fields, send settings and the door key. Each read or write gets the database
 * from the shared helper and closes the helper before returning, so calls need no set order.
 */
package com.caldatec.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldatec.model.UpdateInfo;

import java.util.ArrayList;

/** The saved accounts in table userurl, one per slot of the account grid. */
public class UserUrlDao {
    /**
     * Sets both the size of the list that loadAllUrls returns and the range of setid values it
     * accepts; rows with a slot outside 1 to 9 are skipped.
     */
    public static final int SLOTS = 9;
    private final UrlDbHelper helper;

    public UserUrlDao(Context context) {
        helper = new UrlDbHelper(context, "userurl.db", null, 2);
    }

    /** One entry per slot: the saved row, or an empty one with id 0 and its slot number. */
    public ArrayList<UpdateInfo> loadAllUrls() {
        // Fills every slot first, so the result always has SLOTS entries in slot order. A slot
        // with no saved row keeps id 0, which lets a caller tell an insert from an update.
        ArrayList<UpdateInfo> slots = new ArrayList<UpdateInfo>();
        for (int i = 1; i <= SLOTS; i++) {
            UpdateInfo empty = new UpdateInfo();
            empty.setSlot(i);
            slots.add(empty);
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select id, setid, comm, url, username, userpass, interstr, onlinehold, qh, sendurl, szyxdoorkey from userurl", null);
        while (c.moveToNext()) {
            // Column 1 is setid, so setid 3 fills list index 2. If two rows share a slot, every
            // field is overwritten by whichever row the cursor reads last.
            int slot = c.getInt(1);
            if (slot < 1 || slot > SLOTS) {
                continue;
            }
            UpdateInfo row = slots.get(slot - 1);
            row.setId(c.getInt(0));
            // SQL NULL becomes "", so loaded fields match the non-null defaults of empty entries.
            row.setComm(text(c, 2));
            row.setUrl(text(c, 3));
            row.setUsername(text(c, 4));
            row.setUserpass(text(c, 5));
            row.setInterStr(text(c, 6));
            row.setOnlineHold(c.getInt(7));
            row.setLoginType(c.getInt(8));
            row.setSendUrl(text(c, 9));
            row.setDoorKey(text(c, 10));
        }
        c.close();
        helper.close();
        return slots;
    }

    private static String text(Cursor c, int column) {
        return c.isNull(column) ? "" : c.getString(column);
    }

    /**
     * Only the five account columns are written here. On insert, the send settings and door key
     * are left to the table's defaults; updateUserUrl leaves them unchanged.
     */
    private static ContentValues account(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("setid", info.getSlot());
        values.put("comm", info.getComm());
        values.put("url", info.getUrl());
        values.put("username", info.getUsername());
        values.put("userpass", info.getUserpass());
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
        values.put("interstr", info.getInterStr());
        values.put("onlinehold", info.getOnlineHold());
        values.put("qh", info.getLoginType());
        values.put("sendurl", info.getSendUrl());
        update(values, info);
    }

    public void updateDoorKey(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("szyxdoorkey", info.getDoorKey());
        update(values, info);
    }

    private void update(ContentValues values, UpdateInfo info) {
        // Rows are matched by id, not by slot. An entry that loadAllUrls returned for an unsaved
        // slot carries id 0.
        helper.getWritableDatabase().update("userurl", values, "id = ?", new String[]{String.valueOf(info.getId())});
        helper.close();
    }

    public void deleteAll() {
        // A null where clause removes every row, emptying all slots at once.
        helper.getWritableDatabase().delete("userurl", null, null);
        helper.close();
    }
}
