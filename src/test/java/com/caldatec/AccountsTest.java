/*
 * Robolectric tests of the saved-account screens: UserUrlActivity's grid of account slots and
 * LoginActivity's form, which creates or edits one slot. Slot rows are written with
 * UserUrlDao.insertUserUrl and read back with loadAllUrls, whose list index is the slot number
 * minus one. The form gets its row id and slot from intent extras and validates each field. It
 * saves the password as an MD5 hash and then starts UserUrlActivity.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caldatec.codec.Md5Util;
import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own DAO built on the
     * Robolectric application.
     */
    private final UserUrlDao dao = new UserUrlDao(RuntimeEnvironment.getApplication());

    private String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void gridDrawsFilledAndEmptySlotsAndBackAsks() {
        UpdateInfo row = new UpdateInfo();
        // Slot 2 fills grid position 1 and leaves position 0 empty.
        row.setSlot(2);
        row.setUrl("www1.agent.net");
        row.setUsername("alice001");
        dao.insertUserUrl(row);
        UserUrlActivity grid = Robolectric.buildActivity(UserUrlActivity.class).setup().get();
        GridView slots = grid.findViewById(R.id.userurllist);
        // The grid has one cell per slot, whether the slot is filled or not.
        assertEquals(UserUrlDao.SLOTS, slots.getAdapter().getCount());
        View empty = slots.getAdapter().getView(0, null, slots);
        View filled = slots.getAdapter().getView(1, null, slots);
        assertEquals("第1公司", text(empty, R.id.comm));
        // The login button of an empty cell is disabled.
        assertFalse(empty.findViewById(R.id.enterloginuserurlBut).isEnabled());
        assertEquals("第2", text(filled, R.id.comm));
        assertEquals("www1.agent.net", text(filled, R.id.url));
        assertEquals("alice001", text(filled, R.id.username_show));
        // No game was set on the row, yet the filled cell shows 排列五.
        assertEquals("排列五", text(filled, R.id.caizhong_show));
        assertEquals("登录", text(filled, R.id.enterloginuserurlBut));

        // Back asks for confirmation first; only after the positive button and a looper idle is
        // FlashActivity started.
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FlashActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recycledCellKeepsEachSlotsTick() {
        GridView slots = Robolectric.buildActivity(UserUrlActivity.class).setup().get().findViewById(R.id.userurllist);
        View cell = slots.getAdapter().getView(0, null, slots);
        ((android.widget.CheckBox) cell.findViewById(R.id.account_checked)).setChecked(true);
        // the grid hands slot 0's cell on to slot 1, then draws slot 0 afresh
        slots.getAdapter().getView(1, cell, slots);
        assertFalse(((android.widget.CheckBox) cell.findViewById(R.id.account_checked)).isChecked());
        View again = slots.getAdapter().getView(0, null, slots);
        assertEquals(true, ((android.widget.CheckBox) again.findViewById(R.id.account_checked)).isChecked());
    }

    @Test
    public void newEntryFormOpensWithoutExtras() {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no extras the form opens with an empty url field.
        assertEquals("", ((EditText) form.findViewById(R.id.url)).getText().toString());
    }

    private LoginActivity edit(int id, int slot) {
        // The intent carries the row id (0 for a new row) and the slot. The other extras are
        // empty, so the form fills in defaults, as the 第3 shown in the name field for slot 3
        // proves.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("id", id).putExtra("setid", slot).putExtra("comm", "").putExtra("url", "")
                .putExtra("username", "").putExtra("userpass", "");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void fill(LoginActivity form, String comm, String url, String user, String password) {
        ((EditText) form.findViewById(R.id.comm)).setText(comm);
        ((EditText) form.findViewById(R.id.url)).setText(url);
        ((EditText) form.findViewById(R.id.email)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // Each call sets all four fields before pressing sign-in, so every check below differs
        // from a valid entry in one field only.
        form.findViewById(R.id.email_sign_in_button).performClick();
    }

    private CharSequence error(LoginActivity form, int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    @Test
    public void editChecksFieldsThenSavesNewAndOver() {
        LoginActivity form = edit(0, 3);
        assertEquals("第3", ((EditText) form.findViewById(R.id.comm)).getText().toString());
        fill(form, "总站一号", "www1.agent.com", "alice001", "pass1234");
        // The first four fills each make one field invalid and check the error set on that field
        // alone.
        assertEquals("名称太长", error(form, R.id.comm));
        fill(form, "总站", "www1.agent", "alice001", "pass1234");
        assertEquals("网址格式不对", error(form, R.id.url));
        fill(form, "总站", "www1.agent.com", "al", "pass1234");
        assertEquals("用户名格式不对", error(form, R.id.email));
        fill(form, "总站", "www1.agent.com", "alice001", "");
        assertEquals("此项必填", error(form, R.id.password));
        // A full https URL with a trailing slash is stored as the bare host.
        fill(form, "总站", "https://www1.agent.com/", "alice001", "pass1234");
        UpdateInfo saved = dao.loadAllUrls().get(2);
        assertEquals("www1.agent.com", saved.getUrl());
        assertEquals(Md5Util.md5("pass1234"), saved.getUserpass());
        assertEquals(UserUrlActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = edit(saved.getId(), 3);
        ((EditText) again.findViewById(R.id.password)).setText(saved.getUserpass());
        // The empty button clears the form, including the url field.
        again.findViewById(R.id.empty_button).performClick();
        assertEquals("", ((EditText) again.findViewById(R.id.url)).getText().toString());
        fill(again, "分站", "www2.agent.com", "bob002", "pass9876");
        // Saving again with the row's id overwrites slot 3 rather than adding a row.
        assertEquals("www2.agent.com", dao.loadAllUrls().get(2).getUrl());
        assertEquals(Md5Util.md5("pass9876"), dao.loadAllUrls().get(2).getUserpass());

        LoginActivity cancelled = edit(0, 4);
        cancelled.findViewById(R.id.button_cancel).performClick();
        // Cancelling a new entry on slot 4 saves nothing, so that slot's id stays 0.
        assertEquals(0, dao.loadAllUrls().get(3).getId());
    }
}
