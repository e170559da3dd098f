/*
 * Robolectric tests of the account tabs of MainActivity: bet details with refund and winners,
 * per-issue bills, member settings, the detail search dialog, the image-code prompt and paging.
 * Each test logs in through StandInRule and reads or seeds the game state held by its server
 * field, such as bets, the current issue, flags, down hosts and blank actions. openWithBets builds
 * the activity, dismisses the first dialog and places bets through the keypad. After that a test
 * switches tabs with selectTab and polls views with StandInRule.waitFor, because replies arrive
 * asynchronously.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTabsTest {
    /**
     * Gives each test its own server and login helper; the tests use its server field both to seed
     * state before acting and to check what the app sent.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set by openWithBets, which every test calls before it touches the activity.
     */
    private MainActivity main;

    /** Logs in and places bets through the betting tab's keypads. */
    private void openWithBets(String... numbersAndAmounts) {
        Intent login = standIn.login("alice001", "pass1234", "www1.agent.com");
        main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        // Waits for the first dialog the activity shows after login and dismisses it before any
        // key is typed.
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        KeyboardView keypad = main.findViewById(R.id.keyboard_view);
        // Arguments come in pairs, number then amount, so their count must be even. With no
        // arguments the loop is skipped and the call only logs in.
        for (int i = 0; i < numbersAndAmounts.length; i += 2) {
            // The count is taken before this pair so that the wait below ends only when exactly
            // one more bet has reached the server: 0 before the first pair, then 1 before the
            // second.
            int placed = standIn.server.game.bets.size();
            StandInRule.type(keypad, numbersAndAmounts[i]);
            StandInRule.type(keypad, numbersAndAmounts[i + 1]);
            // Key 8887 follows the amount; only after this press does the server's bet list grow
            // by one.
            StandInRule.press(keypad, 8887);
            StandInRule.waitFor(() -> standIn.server.game.bets.size() == placed + 1);
        }
    }

    /** A bet of alice's placed on the server's side, in any issue. */
    private void addBet(int issue, String number, int money) {
        // Puts the bet straight into the server's list without going through the app, so the app
        // sees it only on its next request; frank is fixed at 9000 and datetime is left empty.
        standin.Game.Bet bet = new standin.Game.Bet();
        bet.uid = standIn.server.account("alice001").uid;
        bet.issue = issue;
        bet.number = number;
        bet.money = money;
        bet.frank = "9000";
        bet.datetime = "";
        standIn.server.game.bets.add(bet);
    }

    /**
     * Polls until the latest alert is a different object from the one passed in, so a second alert
     * with the same message is still told apart. after may be null when no alert has been shown
     * yet.
     */
    private android.app.AlertDialog nextAlert(android.app.AlertDialog after) {
        StandInRule.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != after);
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(android.app.AlertDialog alert) {
        // String.valueOf(Object) turns a null message into the text "null" instead of throwing.
        return String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage());
    }

    private String cell(ListView list, int row, int id) {
        // Builds a fresh view for the row with no recycled view, so the text comes from the
        // adapter's data and not from the rows the list has laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void detailsSummaryWinnersAndRefund() {
        // Two bets of 20 and 30 give four detail rows: a header at 0, the bets at 1 and 2, and a
        // total row at 3 that shows 50.
        openWithBets("1234", "20", "5678", "30");
        main.selectTab(0);
        ListView details = main.findViewById(R.id.lvdetail);
        StandInRule.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 4);
        assertEquals("本期下注明细", ((TextView) main.findViewById(R.id.tvshowtitle)).getText().toString());
        assertEquals("1234", cell(details, 1, R.id.text1));
        assertEquals("合计：", cell(details, 3, R.id.text1));
        assertEquals("50", cell(details, 3, R.id.text2));

        ((CheckBox) details.getAdapter().getView(1, null, details).findViewById(R.id.tuima_checkbox)).setChecked(true);
        // a refund that fails, on the network or with a broken reply, can be tried again
        standIn.server.downHosts.add("www1.agent.com");
        // Captured so that nextAlert can wait for the alert raised by the failed refund.
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btTuima).performClick();
        android.app.AlertDialog failed = nextAlert(before);
        assertEquals("手机网络不稳定，请重新登录！", message(failed));
        // The refund button stays clickable after a failure, which is what makes the retries below
        // possible.
        assertTrue(main.findViewById(R.id.btTuima).isClickable());
        standIn.server.downHosts.clear();
        // Adding ordertuima to blankActions is the broken-reply case from the comment above; it
        // raises the same message as the network failure.
        standIn.server.blankActions.add("ordertuima");
        main.findViewById(R.id.btTuima).performClick();
        assertEquals("手机网络不稳定，请重新登录！", message(nextAlert(failed)));
        assertTrue(main.findViewById(R.id.btTuima).isClickable());
        standIn.server.blankActions.clear();
        main.findViewById(R.id.btTuima).performClick();
        // The bets took credits from 10000 to 9950, and refunding the 20 on row 1 brings them to
        // 9970.
        StandInRule.waitFor(() -> ((TextView) main.findViewById(R.id.credits_use)).getText().toString().equals("9970"));

        // btHitAward switches the same list to the winners; the only sign of this the test checks
        // is the title change.
        main.findViewById(R.id.btHitAward).performClick();
        StandInRule.waitFor(() -> ((TextView) main.findViewById(R.id.tvshowtitle)).getText().toString().equals("本期中奖明细"));
    }

    @Test
    public void billsOfTheIssues() throws Exception {
        // A single bet of 100 in the current issue, 24001.
        openWithBets("1234", "100");
        main.selectTab(4);
        ListView bills = main.findViewById(R.id.lvbill);
        // Row 0 is the header and row 1 is the newest issue, so at least two rows must be present.
        StandInRule.waitFor(() -> bills.getAdapter().getCount() >= 2);
        assertEquals("24001", cell(bills, 1, R.id.text1));
        assertEquals("100", cell(bills, 1, R.id.text2));
        // a lost issue is red; the header drawn into its recycled row is not
        View recycled = bills.getAdapter().getView(1, null, bills);
        // getColor(int) is the Resources call without a theme argument.
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) recycled.findViewById(R.id.text1)).getCurrentTextColor());
        // Redrawing row 0 into the same view must reset the colour, so the adapter has to set the
        // colour for every row and not only for lost issues.
        bills.getAdapter().getView(0, recycled, bills);
        assertTrue(red != ((TextView) recycled.findViewById(R.id.text1)).getCurrentTextColor());

        // the issue pickers narrow the range
        addBet(24000, "4321", 7);
        // the range opens from the oldest issue to the newest
        android.widget.Spinner start = main.findViewById(R.id.Sissue_s);
        android.widget.Spinner end = main.findViewById(R.id.Sissue_e);
        // Items are issue strings. The end picker lists issues newest first, so position 0 is
        // 24001 and position 1 is 24000.
        assertEquals("23997", start.getSelectedItem());
        assertEquals("24001", end.getSelectedItem());
        // Ending the range at 24000 leaves the header and the single bet of 7 that was added for
        // that issue.
        end.setSelection(1);
        StandInRule.waitFor(() -> bills.getAdapter().getCount() == 2 && "24000".equals(cell(bills, 1, R.id.text1)));
        assertEquals("7", cell(bills, 1, R.id.text2));
        // Moving the end back to 24001 gives three rows: the header, 24001 and 24000.
        end.setSelection(0);
        StandInRule.waitFor(() -> bills.getAdapter().getCount() == 3);
        // a reply to a request that a later refresh replaced is not added
        com.caldatec.Tab.adapter.BillAdapter billRows = (com.caldatec.Tab.adapter.BillAdapter) bills.getAdapter();
        billRows.refresh();
        billRows.refresh();
        StandInRule.waitFor(() -> bills.getAdapter().getCount() == 3);
        // The sleep and the idle of the main looper let a late reply to the first refresh arrive
        // before the count is checked again.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, bills.getAdapter().getCount());

        // a row opens the details of its issue
        standIn.server.game.issue = 24002;
        // With the server now on 24002, issue 24001 is a past one. Clicking its row opens details
        // titled with that issue, and the header, the bet and the total make three rows.
        bills.getAdapter().getView(1, null, bills).performClick();
        ListView details = main.findViewById(R.id.lvdetail);
        StandInRule.waitFor(() -> ((TextView) main.findViewById(R.id.tvshowtitle)).getText().toString().equals("第24001期 下注明细")
                && details.getAdapter().getCount() == 3);
        assertEquals("1234", cell(details, 1, R.id.text1));

        // visited again as usual, the tab and its search are of the current issue
        addBet(24002, "4321", 5);
        // Leaving the details tab and coming back must drop the 24001 view that the row click
        // opened and load 24002, whose only bet is 4321.
        main.selectTab(4);
        main.selectTab(0);
        StandInRule.waitFor(() -> details.getAdapter().getCount() == 3 && "4321".equals(cell(details, 1, R.id.text1)));
        // When the search is confirmed with its default values, it still asks for the current
        // issue, not the one last opened from the bills.
        main.findViewById(R.id.btDetailSearch).performClick();
        StandInRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FgDetailSeacrh") != null);
        ((android.app.AlertDialog) ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("FgDetailSeacrh")).getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling before the wait lets the search reply arrive, so the check below sees its rows
        // and not the rows already on screen.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        StandInRule.waitFor(() -> details.getAdapter().getCount() == 3);
        assertEquals("4321", cell(details, 1, R.id.text1));
    }

    @Test
    public void memberSettingsReadAndSaved() {
        // Logs in without placing any bets.
        openWithBets();
        // saving before anything loaded says so and saves nothing
        standIn.server.downHosts.add("www1.agent.com");
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        main.selectTab(3);
        // Opening the member tab while the host is down raises an alert; waiting for that alert
        // shows the load failed before the save is pressed.
        android.app.AlertDialog failed = nextAlert(before);
        main.findViewById(R.id.editmember).performClick();
        assertEquals("手机网络不稳，请重新操作！", message(nextAlert(failed)));
        standIn.server.downHosts.clear();
        // Switching away and back reloads the member tab now that the host is up again.
        main.selectTab(0);
        main.selectTab(3);
        StandInRule.waitFor(() -> ((TextView) main.findViewById(R.id.tvmembercredits)).getText().toString().equals("10000"));
        ListView rows = main.findViewById(R.id.lvmember);
        // getChildCount needs rows that are laid out, not only adapter data, because the checks
        // below use the list's own child views.
        StandInRule.waitFor(() -> rows.getChildCount() > 1);
        // a rebate picked on a row is what gets saved; the header row shows the column's name instead
        assertEquals("回水", ((TextView) rows.getChildAt(0).findViewById(R.id.tvhuishui)).getText().toString());
        StandInRule.assertShown(rows.getChildAt(0).findViewById(R.id.tvhuishui));
        View row = rows.getChildAt(1);
        StandInRule.assertShown(row.findViewById(R.id.bthuishui));
        // The button opens a popup list of rebate values. The text of item 2 is read before the
        // click so the test does not depend on which values are offered.
        row.findViewById(R.id.bthuishui).performClick();
        ListView values = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.poplistView);
        String picked = ((TextView) values.getAdapter().getView(2, null, values).findViewById(R.id.textView)).getText().toString();
        values.performItemClick(null, 2, 2);
        assertEquals(picked, ((TextView) row.findViewById(R.id.bthuishui)).getText().toString());
        ((EditText) main.findViewById(R.id.memberprintname)).setText("好运站");
        main.findViewById(R.id.editmember).performClick();
        // Waits for the saved name first, then checks that the first |-separated field of
        // strhuishui is the value picked on row 1.
        StandInRule.waitFor(() -> "好运站".equals(standIn.server.game.memberSettings
                .get(standIn.server.account("alice001").uid).get("xiaoshou")));
        assertEquals(picked, standIn.server.game.memberSettings.get(standIn.server.account("alice001").uid)
                .get("strhuishui").split("\\|")[0]);
    }

    @Test
    public void searchDialogFiltersTheDetails() {
        // Three bets, so the details have five rows: the header, three bets and the total.
        openWithBets("1234", "20", "5678", "30", "1256", "40");
        main.selectTab(0);
        ListView details = main.findViewById(R.id.lvdetail);
        StandInRule.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 5);
        main.findViewById(R.id.btDetailSearch).performClick();
        StandInRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FgDetailSeacrh") != null);
        android.app.Dialog search = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("FgDetailSeacrh")).getDialog();
        ((EditText) search.findViewById(R.id.etNumberSearch)).setText("56");
        // The touch gives the start-money field focus, so the 35 typed on the dialog's own keypad
        // goes into that field.
        search.findViewById(R.id.etMoneyStart).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandInRule.type(search.findViewById(R.id.keyboard_view), "35");
        ((android.app.AlertDialog) search).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // 5678 (30) and 1256 (40) are the numbers that contain 56. A lower bound of 35 keeps only
        // 1256, and the header, 1256 and the total make three rows.
        StandInRule.waitFor(() -> details.getAdapter().getCount() == 3);
        assertEquals("1256", cell(details, 1, R.id.text1));
    }

    @Test
    public void detailQueryAsksForTheImageCode() {
        // queryCode makes the server ask for an image code on the detail query; answerImageCode
        // fills the code in so the list can load.
        standIn.server.game.queryCode = true;
        openWithBets("1234", "20");
        main.selectTab(0);
        standIn.answerImageCode(main);
        ListView details = main.findViewById(R.id.lvdetail);
        StandInRule.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 3);
        assertEquals("1234", cell(details, 1, R.id.text1));
    }

    @Test
    public void detailsArePaged() {
        openWithBets();
        // Twelve bets are seeded with ids 500 to 511 and numbers 2000 to 2011, each worth 1.
        for (int i = 0; i < 12; i++) {
            standin.Game.Bet bet = new standin.Game.Bet();
            bet.id = 500 + i;
            bet.uid = standIn.server.account("alice001").uid;
            bet.issue = standIn.server.game.issue;
            bet.number = String.valueOf(2000 + i);
            bet.money = 1;
            bet.classid = 5;
            bet.frank = "9000";
            bet.datetime = "";
            standIn.server.game.bets.add(bet);
        }
        main.selectTab(0);
        ListView details = main.findViewById(R.id.lvdetail);
        // Pages hold ten bets. Page one is the header, 2000 to 2009 and the total, 12 rows; page
        // two holds 2010 and 2011, 4 rows.
        StandInRule.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 12);
        android.widget.GridView pages = main.findViewById(R.id.showpages).findViewById(R.id.PagesGridView);
        assertEquals(2, pages.getAdapter().getCount());
        pages.performItemClick(null, 1, 1);
        StandInRule.waitFor(() -> details.getAdapter().getCount() == 4);
        assertEquals("2010", cell(details, 1, R.id.text1));
    }
}
