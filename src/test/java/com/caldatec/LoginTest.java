package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private void saveAccount(String user, String password) {
        UpdateInfo row = new UpdateInfo();
        row.setPriority(1);
        row.setVersionName("总站");
        row.setFileName("www1.agent.com");
        row.setLoadUrl(user);
        row.setDescription(com.caldatec.codec.Md5Util.md5(password));
        new UserUrlDao(RuntimeEnvironment.getApplication()).insertUserUrl(row);
    }

    private UserUrlActivity enterSlotOne() {
        UserUrlActivity grid = Robolectric.buildActivity(UserUrlActivity.class).setup().get();
        GridView slots = grid.findViewById(R.id.userurllist);
        StandInRule.waitFor(() -> slots.getChildCount() > 0);
        slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut).performClick();
        return grid;
    }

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
        assertEquals(0, main.getIntExtra("diyici", -1));
        assertEquals("alice001", main.getStringExtra("my_user"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userSP", Context.MODE_PRIVATE);
        assertEquals("www1.agent.com", prefs.getString("domain", ""));
        assertEquals(standIn.server.account("alice001").socketToken, prefs.getString("inter_str", ""));
        UpdateInfo saved = new UserUrlDao(RuntimeEnvironment.getApplication()).loadAllUrls().get(0);
        assertEquals(standIn.server.account("alice001").reentryToken, saved.getMd5());
        assertEquals("www1.agent.com", saved.getTitle());

        // the stored token lets the next entry skip the handshake
        UserUrlActivity grid = Robolectric.buildActivity(UserUrlActivity.class).setup().get();
        GridView slots = grid.findViewById(R.id.userurllist);
        StandInRule.waitFor(() -> slots.getChildCount() > 0);
        Button enter = slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut);
        assertEquals("进入", enter.getText().toString());
        enter.performClick();
        Intent again = waitForStart(grid);
        assertEquals(1, again.getIntExtra("diyici", -1));
    }

    @Test
    public void wrongPasswordIsRefused() {
        saveAccount("alice001", "wrong999");
        enterSlotOne();
        StandInRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("密码"));
        assertEquals("用户名或密码错误", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new UserUrlDao(RuntimeEnvironment.getApplication()).loadAllUrls().get(0).getMd5().isEmpty());
    }
}
