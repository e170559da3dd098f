/*
 * Tests the screens reached from the main menu, each built on its own after standIn.login has
 * stored a session. The screens cover announcements and the alert shown when the host is down, two
 * screens that only go back, the draw-results list with its coloured rows, the rules title that
 * depends on the logged-in account, and password change with its checks, a broken reply, and
 * success followed by a new login. Failures surface as alert messages, read through alert().
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.Tab.FgJietusm;
import com.caldatec.Tab.FgNumberAward;
import com.caldatec.Tab.FgPaoMaDeng;
import com.caldatec.Tab.FgPass;
import com.caldatec.Tab.FgRule;
import com.caldatec.Tab.FgTbtx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Game;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Returns "" when no alert has been shown yet, so a wait can keep polling instead of throwing.
     */
    private String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void announcementsAndTheirFailure() {
        standIn.login("alice001", "pass1234", "www1.agent.com");
        FgPaoMaDeng news = Robolectric.buildActivity(FgPaoMaDeng.class).setup().get();
        StandInRule.waitFor(() -> standIn.server.game.announcement.equals(((TextView) news.findViewById(R.id.con)).getText().toString()));
        // Adding the host to downHosts makes the second announcement screen fail, and the failure
        // must show as an alert rather than a crash.
        standIn.server.downHosts.add("www1.agent.com");
        Robolectric.buildActivity(FgPaoMaDeng.class).setup();
        StandInRule.waitFor(() -> alert().equals("手机网络不稳，请重新操作！"));
    }

    @Test
    public void pushNoticesAndHelpOpenAndGoBack() {
        // These two screens need no login; each is checked only for going back.
        FgTbtx notices = Robolectric.buildActivity(FgTbtx.class).setup().get();
        clickBack(notices);
        assertTrue(notices.isFinishing());
        FgJietusm help = Robolectric.buildActivity(FgJietusm.class).setup().get();
        clickBack(help);
        assertTrue(help.isFinishing());
    }

    /**
     * The back control is taken to be the first child of the first view under the content root; a
     * layout that moves it would click something else.
     */
    private void clickBack(android.app.Activity screen) {
        View root = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) root).getChildAt(0).performClick();
    }

    @Test
    public void drawResultsMarkTheWinningIssue() {
        standIn.login("alice001", "pass1234", "www1.agent.com");
        // Game.drawOf(24000) gives the drawn digits for issue 24000. A bet on its first four
        // digits is added for alice, so that issue counts as won.
        int[] draw = Game.drawOf(24000);
        Game.Bet won = new Game.Bet();
        won.uid = standIn.server.account("alice001").uid;
        won.issue = 24000;
        won.number = "" + draw[0] + draw[1] + draw[2] + draw[3];
        won.money = 10;
        standIn.server.game.bets.add(won);
        FgNumberAward awards = Robolectric.buildActivity(FgNumberAward.class).setup().get();
        ListView list = awards.findViewById(R.id.LVnumberaward);
        // More than five rows means the list has loaded; position 0 is not checked, and the rows
        // for issues start at position 1.
        StandInRule.waitFor(() -> list.getAdapter().getCount() > 5);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("24000", ((TextView) first.findViewById(R.id.text2)).getText().toString());
        assertEquals(String.valueOf(draw[6]), ((TextView) first.findViewById(R.id.text9)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.text9).getVisibility());
        // The row for the won issue 24000 has a red background behind text3, and the next row a
        // purple one.
        assertEquals(R.drawable.numberaward_bg_red, shadowOf(first.findViewById(R.id.text3).getBackground()).getCreatedFromResId());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals(R.drawable.numberaward_bg_purple, shadowOf(second.findViewById(R.id.text3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void rulesFollowTheLottery() {
        // carol003's rules are titled "排列五" and alice001's "七星彩", so the title depends on which
        // account logged in last.
        standIn.login("carol003", "pass1234", "www1.agent.com");
        FgRule rules = Robolectric.buildActivity(FgRule.class).setup().get();
        assertEquals("排列五", ((TextView) rules.findViewById(R.id.tit2)).getText().toString());
        standIn.login("alice001", "pass1234", "www1.agent.com");
        rules = Robolectric.buildActivity(FgRule.class).setup().get();
        assertEquals("七星彩", ((TextView) rules.findViewById(R.id.tit2)).getText().toString());
    }

    @Test
    public void changePasswordRulesThenLogsOut() {
        standIn.login("alice001", "pass1234", "www1.agent.com");
        FgPass pass = Robolectric.buildActivity(FgPass.class).setup().get();
        // The screen loads a hint from the server; it must contain "123456,888888" before the form
        // is used.
        StandInRule.waitFor(() -> ((TextView) pass.findViewById(R.id.text4)).getText().toString().contains("123456,888888"));
        EditText old = pass.findViewById(R.id.oldpass);
        EditText fresh = pass.findViewById(R.id.setpass);
        EditText confirm = pass.findViewById(R.id.confirmpass);
        pass.findViewById(R.id.editpass).performClick();
        // The checks run in this order: an empty old password, a new one under 6 characters, then
        // a mismatch; the mismatch error is set on the new-password field, not on confirm.
        assertEquals("请输入原密码!", String.valueOf(old.getError()));
        old.setText("pass1234");
        fresh.setText("abc");
        pass.findViewById(R.id.editpass).performClick();
        assertEquals("新密码至少6位!", String.valueOf(fresh.getError()));
        fresh.setText("newpass99");
        confirm.setText("newpass98");
        pass.findViewById(R.id.editpass).performClick();
        assertEquals("两次输入不一致!", String.valueOf(fresh.getError()));
        confirm.setText("newpass99");
        // a reply broken off is a failure, not a crash
        standIn.server.blankActions.add("pass");
        pass.findViewById(R.id.editpass).performClick();
        StandInRule.waitFor(() -> alert().equals("手机网络不稳定，请重新登录！"));
        assertEquals("pass1234", standIn.server.account("alice001").password);
        standIn.server.blankActions.clear();
        pass.findViewById(R.id.editpass).performClick();
        StandInRule.waitFor(() -> alert().equals("密码修改成功，请重新登录"));
        // The positive button on the success alert finishes the screen; the new password then has
        // to work for a fresh login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(() -> pass.isFinishing());
        assertEquals("newpass99", standIn.server.account("alice001").password);
        Intent main = standIn.login("alice001", "newpass99", "www1.agent.com");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
