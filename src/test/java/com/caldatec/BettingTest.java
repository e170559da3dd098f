/*
 * Robolectric tests of betting from MainActivity's keypad: placing and refunding bets, input and
 * credit errors, stopped numbers with their full-screen view, and the forced password change. open
 * logs in through StandInRule, waits for the dialog whose text equals the server's announcement,
 * and dismisses it. bet and the keypad helpers then drive the KeyboardView. Each effect is read
 * back from views such as the credit label or from the server's game state, and because replies
 * arrive asynchronously the checks wait with StandInRule.waitFor.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.Tab.FgPass;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Game;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BettingTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private MainActivity main;
    private KeyboardView keypad;

    private void open() {
        Intent intent = standIn.login("alice001", "pass1234", "www1.agent.com");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        keypad = main.findViewById(R.id.keyboard_view);
        // Waiting for the announcement text, not just any dialog, makes sure the dialog dismissed
        // next is the announcement itself.
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView1) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString().equals(standIn.server.game.announcement));
        ShadowDialog.getLatestDialog().dismiss();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String lastAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string while no alert has been shown, so waits that compare against a
        // message just keep polling.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Number on the number keypad (a fourth digit opens the money keypad, else done), amount, done. */
    private void bet(String number, String amount) {
        StandInRule.type(keypad, number);
        // Four digits switch to the money keypad by themselves; a shorter number needs key 8887
        // pressed before the amount.
        if (number.length() < 4) {
            StandInRule.press(keypad, 8887);
        }
        StandInRule.type(keypad, amount);
        StandInRule.press(keypad, 8887);
    }

    private ListView orders() {
        return main.findViewById(R.id.lv_orders);
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int find(ListView list, String number) {
        // Scans from the last row down to 1, skipping the header at 0, and returns the highest
        // position holding the number, or -1.
        for (int i = list.getAdapter().getCount() - 1; i > 0; i--) {
            if (((TextView) row(list, i).findViewById(R.id.text1)).getText().toString().equals(number)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void openPlaceAndRefund() {
        open();
        assertEquals("10000", text(R.id.credits_use));
        StandInRule.type(keypad, "1234");
        // Typing the four digits alone fetches the number's frank and its allowed amount, before
        // any amount is typed.
        StandInRule.waitFor(() -> text(R.id.frank).equals("9000"));
        assertEquals("2000", text(R.id.kexia));
        StandInRule.type(keypad, "100");
        StandInRule.press(keypad, 8887);
        // 10000 minus the 100 bet.
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("9900"));
        assertTrue(find(orders(), "1234") > 0);
        assertEquals("1", text(R.id.setTVbishu));
        assertEquals("100", text(R.id.setTVallmoney));

        // 全转 sends each distinct order of the four digits
        ((CheckBox) main.findViewById(R.id.sendqz)).setChecked(true);
        // With 全转, 1123 has 4!/2! = 12 distinct orders. At 5 each that is 60, so credits go from
        // 9900 to 9840 and the order count from 1 to 13.
        bet("1123", "5");
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("9840"));
        assertEquals("13", text(R.id.setTVbishu));
        ((CheckBox) main.findViewById(R.id.sendqz)).setChecked(false);

        // 现 sends the flag
        ((CheckBox) main.findViewById(R.id.sendszx)).setChecked(true);
        bet("5678", "10");
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("9830"));
        // 9840 minus 10 is 9830 for one order, and the server's last bet records szx as 1.
        assertEquals(1, standIn.server.game.bets.get(standIn.server.game.bets.size() - 1).szx);
        ((CheckBox) main.findViewById(R.id.sendszx)).setChecked(false);

        // an amount of five digits can be typed and sent
        bet("4321", "1000");
        // The 1000 takes credits from 9830 to 8830.
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("8830"));

        // refund the last order
        int last = find(orders(), "4321");
        ((CheckBox) row(orders(), last).findViewById(R.id.tuima_checkbox)).setChecked(true);
        // The tick set on a freshly built row reaches the adapter, and the refund button sits on
        // row 0.
        row(orders(), 0).findViewById(R.id.tuima_button).performClick();
        // Refunding the 1000 brings credits back to 9830. The row then shows -- and the count
        // stays 14 (1 + 12 + 1 + 1), since the refunded row is still counted.
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("9830"));
        assertEquals("--", ((TextView) row(orders(), last).findViewById(R.id.TVtuima)).getText().toString());
        assertEquals("14", text(R.id.setTVbishu));
    }

    @Test
    public void wrongNumberAmountOrCreditSendNothing() {
        open();
        StandIn.Account alice = standIn.server.account("alice001");
        // A dot in the number raises an alert on the key press, before anything is sent.
        StandInRule.type(keypad, "1.2");
        StandInRule.press(keypad, 8887);
        assertEquals("号码只允许数字和X号！", lastAlert());
        // Three deletes clear the three characters of 1.2.
        for (int i = 0; i < 3; i++) {
            StandInRule.press(keypad, Keyboard.KEYCODE_DELETE);
        }
        // The two-digit number moves on to the amount with the key press, and the amount 1.5 is
        // then rejected for its decimal point.
        bet("12", "1.5");
        StandInRule.waitFor(() -> lastAlert().equals("金额不能带小数点！"));
        StandInRule.press(keypad, Keyboard.KEYCODE_CANCEL);
        // Credits on the server are set to 50, below the 100 bet that follows.
        alice.credits = 50;
        main.findViewById(R.id.sendnumber).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bet("1234", "100");
        StandInRule.waitFor(() -> lastAlert().equals("信用额度不足！"));
        // None of the three attempts reached the server.
        assertTrue(standIn.server.game.bets.isEmpty());
    }

    @Test
    public void stoppedNumbersListedAndDeleted() {
        // With stopLimit 50, the first bet of 40 fits. The second bet of 30 on the same number is
        // then held in full, and the stopped list shows 30.
        standIn.server.game.stopLimit = 50;
        open();
        bet("1234", "40");
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("9960"));
        bet("1234", "30");
        ListView stopped = main.findViewById(R.id.LVstopnumber);
        StandInRule.waitFor(() -> text(R.id.TVstopnumber_bishu).equals("1"));
        assertEquals("30", text(R.id.TVstopnumber_money));
        ((CheckBox) row(stopped, find(stopped, "1234")).findViewById(R.id.tuima_checkbox)).setChecked(true);
        StandInRule.assertShown(main.findViewById(R.id.del_button));
        main.findViewById(R.id.del_button).performClick();
        StandInRule.waitFor(() -> lastAlert().equals("删除成功！"));
        // After the delete, the stopped count drops back to 0.
        assertEquals("0", text(R.id.TVstopnumber_bishu));

        // the full-screen view: held and released lists, the issue picker; closing refreshes the tab
        bet("1234", "25");
        // The 40 already placed plus 25 goes past 50, so the new bet is held.
        StandInRule.waitFor(() -> text(R.id.TVstopnumber_bishu).equals("1"));
        StandInRule.assertShown(main.findViewById(R.id.big_button));
        main.findViewById(R.id.big_button).performClick();
        // The started intent is handed to BigStopnumber, which shows the held 25 and, among the
        // released numbers, the deleted 30.
        Intent full = shadowOf(main).getNextStartedActivity();
        com.caldatec.Tab.BigStopnumber big = Robolectric.buildActivity(com.caldatec.Tab.BigStopnumber.class, full).setup().get();
        View held = big.findViewById(R.id.fg_bg_stopnumber_inc);
        View released = big.findViewById(R.id.fg_bg_stopnumberdel_inc);
        StandInRule.waitFor(() -> "1".equals(((TextView) held.findViewById(R.id.TVstopnumber_bishu)).getText().toString())
                && "1".equals(((TextView) released.findViewById(R.id.TVstopnumber_bishu)).getText().toString()));
        assertEquals("30", ((TextView) released.findViewById(R.id.TVstopnumber_money)).getText().toString());
        // Back with a null key event finishes the full-screen view.
        big.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(big.isFinishing());
        // Delivering result code 2 with the view's intent makes the tab reload its stopped list.
        shadowOf(main).receiveResult(full, 2, big.getIntent());
        StandInRule.waitFor(() -> text(R.id.TVstopnumber_bishu).equals("1"));
    }

    @Test
    public void passwordMustChangeFirst() {
        // With this flag set, the app opens FgPass on its own after login.
        standIn.server.game.mustChangePassword.add("alice001");
        Intent intent = standIn.login("alice001", "pass1234", "www1.agent.com");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        StandInRule.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(FgPass.class.getName()));
        FgPass pass = Robolectric.buildActivity(FgPass.class, started[0]).setup().get();
        // Back is refused while the password change is still pending.
        pass.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(!pass.isFinishing());
        ((android.widget.EditText) pass.findViewById(R.id.oldpass)).setText("pass1234");
        ((android.widget.EditText) pass.findViewById(R.id.setpass)).setText("fresh777");
        ((android.widget.EditText) pass.findViewById(R.id.confirmpass)).setText("fresh777");
        pass.findViewById(R.id.editpass).performClick();
        StandInRule.waitFor(() -> lastAlert().startsWith("密码修改成功"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success alert finishes the screen.
        StandInRule.waitFor(pass::isFinishing);

        // after the change and a new login the screen can be closed again
        standIn.login("alice001", "fresh777", "www1.agent.com");
        FgPass again = Robolectric.buildActivity(FgPass.class).setup().get();
        again.findViewById(R.id.button_cancel).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void fullScreenStopListPagesAndIssuePicker() {
        open();
        int uid = standIn.server.account("alice001").uid;
        // Twelve held numbers, 1000 to 1011, each worth 10, in issue 24001.
        for (int i = 0; i < 12; i++) {
            Game.Stop held = new Game.Stop();
            held.uid = uid;
            held.issue = 24001;
            held.number = String.valueOf(1000 + i);
            held.money = 10;
            held.datetime = "";
            standIn.server.game.stops.add(held);
        }
        // One released stop worth 77, in the older issue 23999.
        Game.Stop old = new Game.Stop();
        old.uid = uid;
        old.issue = 23999;
        old.number = "9999";
        old.money = 77;
        old.datetime = "";
        old.released = true;
        standIn.server.game.stops.add(old);

        com.caldatec.Tab.BigStopnumber big = Robolectric.buildActivity(com.caldatec.Tab.BigStopnumber.class).setup().get();
        View heldPanel = big.findViewById(R.id.fg_bg_stopnumber_inc);
        ListView heldList = heldPanel.findViewById(R.id.LVstopnumber);
        StandInRule.waitFor(() -> find(heldList, "1000") > 0);
        // The first page lists 1000 but not 1011.
        assertEquals(-1, find(heldList, "1011"));
        android.widget.GridView pages = heldPanel.findViewById(R.id.PagesGridView);
        // Twelve held numbers need two pages, and the second page lists 1011.
        assertEquals(2, pages.getAdapter().getCount());
        StandInRule.assertShown(pages);
        pages.performItemClick(null, 1, 1);
        StandInRule.waitFor(() -> find(heldList, "1011") > 0);

        android.widget.Spinner issues = heldPanel.findViewById(R.id.issuesmenuSpinner);
        // The issue picker's third item is 23999. Picking it loads that issue's released stop, so
        // the released panel shows 77.
        assertEquals("23999", issues.getAdapter().getItem(2));
        issues.setSelection(2);
        View releasedPanel = big.findViewById(R.id.fg_bg_stopnumberdel_inc);
        StandInRule.waitFor(() -> "77".equals(((TextView) releasedPanel.findViewById(R.id.TVstopnumber_money)).getText().toString()));
    }
}
