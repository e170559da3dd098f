/*
 * Drives the account-slot login flow end to end. An account row is written through UserUrlDao,
 * UserUrlActivity's grid shows it, and pressing the slot's enter button logs in against
 * standIn.server and starts MainActivity. The tests check what a successful login stores: the
 * socket token goes to the "userSP" preferences, and the reentry token and host go back into the
 * DAO row so the next entry can skip the handshake. They also cover a refused password, the
 * image-code dialog (including across a rotation), a host without the www1 prefix, a stale stored
 * token, and the update offer shown by FlashActivity.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;

import com.caldatec.Update.UpdateChecker;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.GridView;

import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each test gets a fresh rule, and standIn.server is the server the app's requests are
     * answered by for that test.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    private void saveAccount(String user, String password) {
        saveAccount(user, password, "www1.agent.com");
    }

    /**
     * Writes one account row in slot 1, with the password stored as its MD5 digest rather than the
     * plain text, so the login code is expected to send the hash.
     */
    private void saveAccount(String user, String password, String host) {
        UpdateInfo row = new UpdateInfo();
        row.setSlot(1);
        row.setComm("总站");
        row.setUrl(host);
        row.setUsername(user);
        row.setUserpass(com.caldatec.codec.Md5Util.md5(password));
        new UserUrlDao(RuntimeEnvironment.getApplication()).insertUserUrl(row);
    }

    /**
     * The grid fills after setup(), so the wait for a first child has to come before the click, or
     * getChildAt(0) would be null.
     */
    private UserUrlActivity enterSlotOne() {
        UserUrlActivity grid = Robolectric.buildActivity(UserUrlActivity.class).setup().get();
        GridView slots = grid.findViewById(R.id.userurllist);
        StandInRule.waitFor(() -> slots.getChildCount() > 0);
        slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut).performClick();
        return grid;
    }

    /**
     * The one-element array lets the lambda keep the intent it found; getNextStartedActivity
     * consumes each intent, so a second call would not see the same one.
     */
    private Intent waitForStart(UserUrlActivity grid) {
        Intent[] started = new Intent[1];
        StandInRule.waitFor(() -> (started[0] = shadowOf(grid).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void fullLoginThenQuickReentry() {
        saveAccount("alice001", "pass1234");
        Intent main = waitForStart(enterSlotOne());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // diyici is 0 after a full login and 1 after the token reentry checked further down, which
        // tells the two paths apart.
        assertEquals(0, main.getIntExtra("diyici", -1));
        assertEquals("alice001", main.getStringExtra("my_user"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userSP", Context.MODE_PRIVATE);
        assertEquals("www1.agent.com", prefs.getString("domain", ""));
        // Two different tokens come back from the server: the socket token goes to the "inter_str"
        // preference, and the reentry token into the DAO row.
        assertEquals(standIn.server.account("alice001").socketToken, prefs.getString("inter_str", ""));
        UpdateInfo saved = new UserUrlDao(RuntimeEnvironment.getApplication()).loadAllUrls().get(0);
        assertEquals(standIn.server.account("alice001").reentryToken, saved.getInterStr());
        assertEquals("www1.agent.com", saved.getSendUrl());

        // the stored token lets the next entry skip the handshake
        UserUrlActivity grid = Robolectric.buildActivity(UserUrlActivity.class).setup().get();
        GridView slots = grid.findViewById(R.id.userurllist);
        StandInRule.waitFor(() -> slots.getChildCount() > 0);
        Button enter = slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut);
        // The button's "进入" text only appears for a row that holds a saved reentry token, so it
        // shows that the first login stored one.
        assertEquals("进入", enter.getText().toString());
        enter.performClick();
        Intent again = waitForStart(grid);
        assertEquals(1, again.getIntExtra("diyici", -1));
    }

    @Test
    public void wrongPasswordIsRefused() {
        saveAccount("alice001", "wrong999");
        enterSlotOne();
        // The wait checks that the message contains "密码", which skips any earlier dialog, before
        // the exact message is asserted.
        StandInRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("密码"));
        assertEquals("用户名或密码错误", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused login must leave the row's reentry token empty, so the next entry still takes
        // the full login path.
        assertTrue(new UserUrlDao(RuntimeEnvironment.getApplication()).loadAllUrls().get(0).getInterStr().isEmpty());
    }

    @Test
    public void imageCodeAskedThenChecked() {
        // With captcha set, the server asks for an image code, and lastSeccode holds the code it
        // issued most recently.
        standIn.server.captcha = true;
        saveAccount("alice001", "pass1234");
        UserUrlActivity grid = enterSlotOne();
        LoginSeccdoe[] dialog = new LoginSeccdoe[1];
        // The wait needs both the dialog fragment and an issued code, so lastSeccode is already
        // set when it is read on the next lines.
        StandInRule.waitFor(() -> (dialog[0] = (LoginSeccdoe) grid.getSupportFragmentManager().findFragmentByTag("LoginSeccdoe")) != null
                && standIn.server.lastSeccode != null);
        Dialog shown = dialog[0].getDialog();
        KeyboardView keypad = shown.findViewById(R.id.keyboard_view);
        assertTrue(keypad.isShown());
        String first = standIn.server.lastSeccode;
        // Types a code that is sure to be wrong: "0000", unless the issued code is "0000", in
        // which case "1111".
        StandInRule.type(keypad, "0000".equals(first) ? "1111" : "0000");
        shown.findViewById(R.id.loginuserurlBut).performClick();
        // After the wrong code, the test expects the "验证码错误" alert and also a new code, checked by
        // lastSeccode changing from first.
        StandInRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "验证码错误".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
                && !first.equals(standIn.server.lastSeccode));
        StandInRule.type(keypad, standIn.server.lastSeccode);
        shown.findViewById(R.id.loginuserurlBut).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(grid).getComponent().getClassName());
    }

    @Test
    public void imageCodeDialogOutlivesARotation() {
        standIn.server.captcha = true;
        saveAccount("alice001", "pass1234");
        org.robolectric.android.controller.ActivityController<UserUrlActivity> screen = Robolectric.buildActivity(UserUrlActivity.class).setup();
        GridView slots = screen.get().findViewById(R.id.userurllist);
        StandInRule.waitFor(() -> slots.getChildCount() > 0);
        slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut).performClick();
        StandInRule.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("LoginSeccdoe") != null);
        // recreate() destroys the first activity, so everything after this reads from screen.get()
        // again.
        screen.recreate();
        UserUrlActivity grid = screen.get();
        LoginSeccdoe rebuilt = (LoginSeccdoe) grid.getSupportFragmentManager().findFragmentByTag("LoginSeccdoe");
        android.widget.ImageView image = rebuilt.getDialog().findViewById(R.id.imageView_seccode);
        // The image has to load again into the restored dialog before the current code is typed.
        StandInRule.waitFor(() -> image.getDrawable() != null);
        StandInRule.type(rebuilt.getDialog().findViewById(R.id.keyboard_view), standIn.server.lastSeccode);
        rebuilt.getDialog().findViewById(R.id.loginuserurlBut).performClick();
        // the rebuilt screen goes on, and the dialog on it closes
        assertEquals(MainActivity.class.getName(), waitForStart(grid).getComponent().getClassName());
        // The dialog is removed from the rebuilt activity's fragment manager, not from the
        // destroyed one.
        StandInRule.waitFor(() -> grid.getSupportFragmentManager().findFragmentByTag("LoginSeccdoe") == null);
    }

    @Test
    public void bareDomainLogsIn() {
        // The host is saved without the www1 prefix, and login must still reach MainActivity.
        saveAccount("alice001", "pass1234", "agent.com");
        assertEquals(MainActivity.class.getName(), waitForStart(enterSlotOne()).getComponent().getClassName());
    }

    @Test
    public void refusedTokenFallsBackToFullLogin() {
        // Sets a "stale" token, a hold of Integer.MAX_VALUE and a send host on the row, so that
        // entering tries the token path first; the server refuses the token.
        saveAccount("alice001", "pass1234");
        UserUrlDao dao = new UserUrlDao(RuntimeEnvironment.getApplication());
        UpdateInfo row = dao.loadAllUrls().get(0);
        row.setInterStr("stale");
        row.setOnlineHold(Integer.MAX_VALUE);
        row.setSendUrl("www1.agent.com");
        dao.updateSendSettings(row);
        Intent main = waitForStart(enterSlotOne());
        // A diyici of 0 shows the entry fell back to the full login, and the row now holds the
        // server's fresh reentry token instead of "stale".
        assertEquals(0, main.getIntExtra("diyici", -1));
        assertEquals(standIn.server.account("alice001").reentryToken, dao.loadAllUrls().get(0).getInterStr());
    }

    @Test
    public void updateOfferedOnlyForANewerVersion() {
        // The server reports version 2, and the dialog title is expected to read "发现新版本 1.1".
        standIn.server.latestVersion = 2;
        Robolectric.buildActivity(FlashActivity.class).setup();
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("发现新版本 1.1", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // The reset clears the last dialog, so the null check at the end only sees a dialog shown
        // by this second check.
        ShadowDialog.reset();
        standIn.server.latestVersion = 1;
        // Runs the checker directly and waits for FINISHED, so the absence of a dialog is judged
        // after the task has run, not before it starts.
        UpdateChecker check = new UpdateChecker(Robolectric.buildActivity(FlashActivity.class).setup().get(), "http://www.appupdate.example:/update/version.xml");
        check.execute("http://www.appupdate.example:/update/version.xml");
        StandInRule.waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
