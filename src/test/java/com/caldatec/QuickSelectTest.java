/*
 * Robolectric tests that drive the quick-select tab end to end against the local server that
 * StandInRule starts for each test. openQuickSelect logs in, opens tab 2 and plays the web page's
 * load by hand. pick then calls the page's Java bridge and builds the FgSoonSelectNumber screen
 * from the intent that the bridge starts. The tests check four things: amount checks and sending,
 * the log tab's lists and actions, resuming and resetting an unfinished send, and the image code
 * asked for a log query. The field main is shared state that openQuickSelect sets, so pick and
 * every tab step must come after it.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.Tab.FgSoonSelect;
import com.caldatec.Tab.FgSoonSelectNumber;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickSelectTest {
    /**
     * StandInRule's before() starts a fresh server and points the HTTP proxy at it, so each test
     * starts with empty bets, logs and unfinished sends.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set only by openQuickSelect; pick reads its started activities, so calling pick first fails
     * on null.
     */
    private MainActivity main;

    private WebView openQuickSelect() {
        // StandInRule.login stores alice001 in the account grid's first slot and returns the
        // intent that the grid starts; setup() carries MainActivity through create, start and
        // resume.
        main = Robolectric.buildActivity(MainActivity.class, standIn.login("alice001", "pass1234", "www1.agent.com")).setup().get();
        // Login ends with a dialog on screen; it is dismissed so the later tab and view lookups
        // act on the main screen.
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        main.selectTab(2);
        WebView page = main.findViewById(R.id.wvSoonselect);
        // Robolectric's WebView runs no page, so the test only records the URL; waiting on it
        // confirms the tab asked for the asset page.
        StandInRule.waitFor(() -> "file:///android_asset/soonselect.html".equals(shadowOf(page).getLastLoadedUrl()));
        // the page has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/soonselect.html");
        // The app answers onPageFinished by loading a javascript: URL that calls getSetSoonInfo,
        // so the page has its data before numbers are picked.
        StandInRule.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript: getSetSoonInfo("));
        return page;
    }

    private FgSoonSelectNumber pick(WebView page, String numbers) {
        // Calling the registered bridge object directly plays the page's own JavaScript call that
        // hands back the picked numbers.
        FgSoonSelect.WebBridge bridge = (FgSoonSelect.WebBridge) shadowOf(page).getJavascriptInterface("AndroidFunction");
        bridge.getWebNumber(numbers, "", "5", "0");
        // Robolectric records a started activity without launching it, so the intent is checked
        // and the screen is built from it by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FgSoonSelectNumber.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(FgSoonSelectNumber.class, opened).setup().get();
    }

    @Test
    public void pickedNumbersAreSentWithTheirAmount() {
        WebView page = openQuickSelect();
        FgSoonSelectNumber send = pick(page, "1234,5678,9012");
        // The count field gives one per comma-separated number: "1234,5678,9012" gives "3".
        assertEquals("3", ((TextView) send.findViewById(R.id.tvsoonselectbishu)).getText().toString());
        // BetValidator refuses an amount under the class's minimum and sends nothing
        send.findViewById(R.id.sendmoney).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // type sends each character's char value as the key code, so "0" presses code 48 on the
        // app's keypad listener.
        StandInRule.type(send.findViewById(R.id.keyboard_view), "0");
        send.findViewById(R.id.btsoonselect).performClick();
        assertEquals("下注金额不能低于1！", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The refused amount sent no bet.
        assertEquals(0, standIn.server.game.bets.size());
        // a lone dot is no amount
        send.findViewById(R.id.sendmoney).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandInRule.type(send.findViewById(R.id.keyboard_view), ".");
        send.findViewById(R.id.btsoonselect).performClick();
        assertEquals("金额必须为数字！", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // the field takes five characters and one dot; a sixth character or a second dot is taken back
        android.widget.EditText money = send.findViewById(R.id.sendmoney);
        money.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandInRule.type(send.findViewById(R.id.keyboard_view), "123456");
        // Six keys are typed but only five characters stay: "123456" leaves "12345".
        assertEquals("12345", money.getText().toString());
        money.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The field was "12345" before the touch and ends as "1.", so the touch started a fresh
        // entry. The second dot was dropped.
        StandInRule.type(send.findViewById(R.id.keyboard_view), "1..");
        assertEquals("1.", money.getText().toString());
        // a minus alone leaves the total as it was
        String total = ((TextView) send.findViewById(R.id.tvsoonselectmoney)).getText().toString();
        // setText skips the keypad but still runs the amount's text listener, which leaves the
        // total alone when "-" does not parse.
        money.setText("-");
        assertEquals(total, ((TextView) send.findViewById(R.id.tvsoonselectmoney)).getText().toString());
        send.findViewById(R.id.sendmoney).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandInRule.type(send.findViewById(R.id.keyboard_view), "10");
        // The total is count times amount: 3 numbers at 10 gives "30".
        assertEquals("30", ((TextView) send.findViewById(R.id.tvsoonselectmoney)).getText().toString());
        send.findViewById(R.id.btsoonselect).performClick();
        // The send runs on the app's reply thread, so the test polls until the result dialog shows
        // the finished message.
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.soonselectmsg) != null
                && "发送:3个号码完成！".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.soonselectmsg)).getText().toString()));
        // One bet per picked number.
        assertEquals(3, standIn.server.game.bets.size());
    }

    @Test
    public void logsListAndGenerateFromALog() {
        WebView page = openQuickSelect();
        FgSoonSelectNumber send = pick(page, "1234,5678");
        send.findViewById(R.id.sendmoney).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandInRule.type(send.findViewById(R.id.keyboard_view), "5");
        send.findViewById(R.id.btsoonselect).performClick();
        // Two numbers at 5 each gives two bets once the send completes.
        StandInRule.waitFor(() -> standIn.server.game.bets.size() == 2);

        main.selectTab(5);
        ListView logs = main.findViewById(R.id.lvlog);
        // Row 1 whose text1 reads "2" is how the test recognises this send in the log list.
        StandInRule.waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() >= 2
                && "2".equals(((TextView) logs.getAdapter().getView(1, null, logs).findViewById(R.id.text1)).getText().toString()));
        // the list per type: the send is of type 5, not of type 1
        android.widget.GridView types = main.findViewById(R.id.hengpoplistView);
        // Grid position 0 lists another type. Math.min keeps getView in range when that list has
        // one row: with count 1 it reads row 0.
        types.performItemClick(null, 0, 0);
        StandInRule.waitFor(() -> logs.getAdapter().getCount() >= 1
                && !"2".equals(((TextView) logs.getAdapter().getView(Math.min(1, logs.getAdapter().getCount() - 1), null, logs).findViewById(R.id.text1)).getText().toString()));
        // Grid position 4 lists type 5 again, where the send's row returns.
        types.performItemClick(null, 4, 4);
        StandInRule.waitFor(() -> logs.getAdapter().getCount() >= 2
                && "2".equals(((TextView) logs.getAdapter().getView(1, null, logs).findViewById(R.id.text1)).getText().toString()));

        // a row's details open and close
        logs.getAdapter().getView(1, null, logs).findViewById(R.id.text3).performClick();
        // Each getView call here passes a null convertView and builds a new row, so the open or
        // closed state must be held by the adapter for a rebuilt row to show it.
        assertEquals(android.view.View.VISIBLE, logs.getAdapter().getView(1, null, logs).findViewById(R.id.xx_lt).getVisibility());
        logs.getAdapter().getView(1, null, logs).findViewById(R.id.text3).performClick();
        assertEquals(android.view.View.GONE, logs.getAdapter().getView(1, null, logs).findViewById(R.id.xx_lt).getVisibility());

        // 存彩: the ticked row is stored
        ((android.widget.CheckBox) logs.getAdapter().getView(1, null, logs).findViewById(R.id.cy_checkbox)).setChecked(true);
        // redrawn, the row shows the tick that will be posted
        assertTrue(((android.widget.CheckBox) logs.getAdapter().getView(1, null, logs).findViewById(R.id.cy_checkbox)).isChecked());
        // cy_button is read from row 0; the test then waits until the server's first log has cy
        // set to "1".
        logs.getAdapter().getView(0, null, logs).findViewById(R.id.cy_button).performClick();
        StandInRule.waitFor(() -> "1".equals(standIn.server.game.logs.get(0).cy));

        logs.getAdapter().getView(1, null, logs).findViewById(R.id.sc_button).performClick();
        // The generate button on the log row switches the pager back to item 2, the quick-select
        // tab.
        StandInRule.waitFor(() -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 2);
        // The page load is played again by hand, and the next javascript: URL must carry the log's
        // numbers "1234,5678".
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/soonselect.html");
        StandInRule.waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("1234,5678"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript: getSetSoonInfo("));
    }

    @Test
    public void unfinishedSendIsOfferedAndReset() {
        WebView page = openQuickSelect();
        // Credits of 15 let the pick through.
        standIn.server.account("alice001").credits = 15;
        FgSoonSelectNumber send = pick(page, "1234,5678");
        send.findViewById(R.id.sendmoney).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandInRule.type(send.findViewById(R.id.keyboard_view), "5");
        // Credits drop to 5 before sending, below the 10 that two numbers at 5 need, so the server
        // keeps the send as unfinished under the account's uid.
        standIn.server.account("alice001").credits = 5;
        send.findViewById(R.id.btsoonselect).performClick();
        StandInRule.waitFor(() -> standIn.server.game.unfinishedSelect.containsKey(standIn.server.account("alice001").uid));

        // On the next page load the app starts FgSoonSelectNumber again with the held numbers. The
        // one-slot array lets the polling lambda store the intent it finds.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/soonselect.html");
        Intent[] opened = new Intent[1];
        StandInRule.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("1234,5678", opened[0].getStringExtra("strnumber"));
        // The held send is offered with an empty zjzc extra.
        assertEquals("", opened[0].getStringExtra("zjzc"));
        FgSoonSelectNumber held = Robolectric.buildActivity(FgSoonSelectNumber.class, opened[0]).setup().get();
        held.findViewById(R.id.btreset).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(held::isFinishing);
        assertTrue(standIn.server.game.unfinishedSelect.isEmpty());
    }

    @Test
    public void logQueryAsksForTheImageCode() {
        openQuickSelect();
        // With queryCode set, the server answers a log query by asking for an image code.
        standIn.server.game.queryCode = true;
        main.selectTab(5);
        // answerImageCode waits for the "comSeccdoe" dialog fragment and types the server's last
        // code on its keypad.
        standIn.answerImageCode(main);
        ListView logs = main.findViewById(R.id.lvlog);
        // The log list fills only after the code is accepted, and the dialog fragment is gone by
        // then.
        StandInRule.waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() >= 1
                && main.getSupportFragmentManager().findFragmentByTag("comSeccdoe") == null);
    }
}
