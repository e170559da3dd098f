/*
 * Checks FlashActivity, the password gate, against the "password" shared preferences. Each
 * rejected entry is read from its toast, and a correct entry must start UserUrlActivity. The
 * destroy password both opens the account list and zeroes the stored account row's id. Remembering
 * the password, the clear button and the two-press back exit are checked as well. Each test writes
 * the preferences first, and every enter call builds a fresh gate, types the password and presses
 * login.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryGateTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("password", Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A new activity per call means only the preferences and the database carry over between
     * attempts.
     */
    private FlashActivity enter(String password) {
        FlashActivity gate = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ((EditText) gate.findViewById(R.id.pass_input)).setText(password);
        gate.findViewById(R.id.loginBtn).performClick();
        return gate;
    }

    @Test
    public void passwordsAndTheirMessages() {
        // With no password stored at all, any entry gets the toast asking for a password to be set
        // first.
        enter("1234");
        assertEquals("请点击设置密码，后才可以登录!", ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("password", "1234").putString("destpassword", "").commit();
        enter("");
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        FlashActivity wrong = enter("9999");
        assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
        // A wrong password starts no activity.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        FlashActivity right = enter("1234");
        assertEquals(UserUrlActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyPasswordWipesTheAccounts() {
        prefs.edit().putString("password", "1234").putString("destpassword", "4321").commit();
        UpdateInfo row = new UpdateInfo();
        row.setSlot(2);
        row.setUrl("www1.agent.com");
        UserUrlDao dao = new UserUrlDao(RuntimeEnvironment.getApplication());
        dao.insertUserUrl(row);
        enter("1234");
        // The inserted row sits at index 1 of loadAllUrls with id 1. After the destroy password,
        // the same index reads id 0 even though the gate still opens UserUrlActivity.
        assertEquals(1, dao.loadAllUrls().get(1).getId());
        FlashActivity gate = enter("4321");
        assertEquals(UserUrlActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, dao.loadAllUrls().get(1).getId());
    }

    @Test
    public void rememberClearAndTwoBacksLeave() {
        prefs.edit().putString("password", "1234").commit();
        ActivityController<FlashActivity> c = Robolectric.buildActivity(FlashActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.pass_input)).setText("1234");
        ((CheckBox) c.get().findViewById(R.id.isRempass)).setChecked(true);
        // Pausing and stopping with the box checked keeps the typed password, and the next gate
        // shows it in the field.
        c.pause().stop();
        FlashActivity next = Robolectric.buildActivity(FlashActivity.class).setup().get();
        EditText field = next.findViewById(R.id.pass_input);
        assertEquals("1234", field.getText().toString());
        next.findViewById(R.id.clean).performClick();
        assertEquals("", field.getText().toString());

        // The first back press only shows the "press again to exit" toast and leaves the process
        // alive. The second press kills the process, which ShadowProcess records.
        next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
