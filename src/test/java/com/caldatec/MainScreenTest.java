/*
 * Covers the main screen after login. open() builds a login intent through standIn.login, starts
 * MainActivity with it, and creates and starts TimeService. The main and service fields set there
 * are what the text() and menu() helpers read. The tests follow the header's countdown and the
 * values it polls, the chat socket's login, pings, heartbeat, reconnects and final close, the wake
 * lock taken while offline, the nine-item popup menu, logging out versus switching accounts, the
 * chat badge, the admin screen with its scheduled job, and the keep-alive services and one-pixel
 * activity that follow the screen turning off and on. Time is advanced with idle(), which runs the
 * main looper's delayed work.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldatec.Bluetooth.BluetoothActivity;
import com.caldatec.CgChat.ChatActivity;
import com.caldatec.JCservice.TimeService;
import com.caldatec.KeepAliveService.SinglePixelActivity;
import com.caldatec.KeepAliveService.helper.JobKeeper;
import com.caldatec.KeepAliveService.helper.SinglePixelManager;
import com.caldatec.KeepAliveService.service.DaemonService;
import com.caldatec.KeepAliveService.service.PlayerMusicService;
import com.caldatec.Tab.FgJietusm;
import com.caldatec.Tab.FgNumberAward;
import com.caldatec.Tab.FgPaoMaDeng;
import com.caldatec.Tab.FgPass;
import com.caldatec.Tab.FgRule;
import com.caldatec.Tab.FgTbtx;
import com.caldatec.login.UserUrlDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Set by open() and replaced on each call, so a test that opens twice works on the latest
     * screen.
     */
    private MainActivity main;
    /**
     * Kept so a test can destroy the service, which stops its polling and its socket at the end.
     */
    private ServiceController<TimeService> service;

    private MainActivity open(String user) {
        Intent intent = standIn.login(user, "pass1234", "www1.agent.com");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // startCommand passes flags 0 and start id 1, which runs onStartCommand once after
        // create().
        service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Opens the popup from the userexit button and clicks the item at position, passing the
     * position as the id too; the popup must hold 9 items, with 0 to 6 opening screens, 7 showing
     * About and 8 leaving.
     */
    private void menu(int position) {
        StandInRule.assertShown(main.findViewById(R.id.userexit));
        main.findViewById(R.id.userexit).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.poplistView);
        assertEquals(9, items.getAdapter().getCount());
        items.performItemClick(null, position, position);
    }

    /**
     * Moves the main looper's clock forward by d and runs the delayed tasks that fall due, without
     * real waiting.
     */
    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void countdownAndNewsPollUpdateTheHeader() {
        open("alice001");
        StandInRule.waitFor(() -> text(R.id.timecountdown).startsWith("离开盘：59分"));
        StandIn.Account alice = standIn.server.account("alice001");
        alice.credits = 9000;
        standIn.server.game.issue = 24002;
        // The header only changes on a later poll, so this wait is given the extra argument 70
        // where the others use the default.
        StandInRule.waitFor(() -> text(R.id.credits_use).equals("9000") && text(R.id.issneno).equals("24002"), 70);
        service.destroy();
    }

    @Test
    public void countdownShowsClosedMarket() {
        // Both values are below zero, so the market is already closed and has not yet reopened.
        standIn.server.game.stopIn = -20;
        standIn.server.game.openIn = -10;
        open("alice001");
        StandInRule.waitFor(() -> text(R.id.timecountdown).equals("已封盘，尚未开盘!"));
    }

    @Test
    public void socketLogsInAnswersPingsBeatsAndReconnects() throws Exception {
        open("alice001");
        int uid = standIn.server.account("alice001").uid;
        // The server only marks the uid online after the socket logs in; that login must be the
        // first frame received and must carry the socket token as client_str.
        StandInRule.waitFor(() -> standIn.server.chat.isOnline(uid));
        assertTrue(standIn.server.chat.received.get(0).contains("\"client_str\":\"" + standIn.server.account("alice001").socketToken));
        standIn.server.chat.pingAll();
        StandInRule.waitFor(() -> standIn.server.chat.received.contains("{\"action\":\"pong\"}"));
        // Five minutes on the looper clock should be enough for a heartbeat, and the wait then
        // expects exactly two pongs in all.
        idle(Duration.ofMinutes(5));
        StandInRule.waitFor(() -> standIn.server.chat.received.stream().anyMatch(f -> f.contains("\"action\":\"heartbeat\""))
                && standIn.server.chat.received.stream().filter(f -> f.equals("{\"action\":\"pong\"}")).count() == 2);
        standIn.server.chat.dropAll();
        StandInRule.waitFor(() -> !standIn.server.chat.isOnline(uid));
        // Each check advances the clock by 4 seconds before asking, so delayed reconnect attempts
        // get to run until the socket is back online.
        StandInRule.waitFor(() -> {
            idle(Duration.ofSeconds(4));
            return standIn.server.chat.isOnline(uid);
        });

        // a request the server never answers fails once its tries are spent
        standIn.server.chat.silent = true;
        String[] failure = new String[1];
        // With the server silent, sendWithTimeout with 100 must end in onFailure once its tries
        // are spent; onSuccess is left empty.
        TimeService.connection.sendWithTimeout(com.caldatec.websocket.request.Action.HEARTBEAT, null, new com.caldatec.websocket.common.Callback() {
            @Override public void onSuccess(Object data) { }
            @Override public void onFailure(String msg) { failure[0] = msg; }
        }, 100);
        StandInRule.waitFor(() -> failure[0] != null);
        standIn.server.chat.silent = false;

        // the service's end closes the socket for good
        service.destroy();
        StandInRule.waitFor(() -> !standIn.server.chat.isOnline(uid));
        // The frame count is taken once the socket is closed; advancing the clock and sleeping for
        // real afterwards must bring no reconnect and no new frames.
        int frames = standIn.server.chat.received.size();
        idle(Duration.ofSeconds(4));
        // The real sleep gives socket threads that run off the main looper time to act, which
        // idle() alone would not.
        Thread.sleep(1000);
        assertFalse(standIn.server.chat.isOnline(uid));
        assertEquals(frames, standIn.server.chat.received.size());
    }

    @Test
    public void offlineSocketWakesTheScreenAndLetsItSleep() {
        open("alice001");
        StandInRule.waitFor(() -> standIn.server.chat.isOnline(standIn.server.account("alice001").uid));
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, reconnect() cannot connect, and the screen is kept awake.
        shadowOf(net).setActiveNetworkInfo(null);
        // the socket's error and close both ask for a reconnect
        TimeService.connection.reconnect();
        // Two calls, one for the error and one for the close: the lock is held after them and
        // released once 2 seconds pass on the looper clock.
        TimeService.connection.reconnect();
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        idle(Duration.ofSeconds(2));
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        service.destroy();
    }

    @Test
    public void menuOpensEachScreenAndAbout() {
        open("alice001");
        // The array order must match the menu order, since item i is expected to start screens[i].
        Class<?>[] screens = {FgPaoMaDeng.class, FgTbtx.class, FgNumberAward.class, FgRule.class, FgJietusm.class,
                FgPass.class, BluetoothActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        menu(7);
        // Item 7 starts no activity; it shows a dialog whose tvAbout text is the version "1.0".
        assertEquals("1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAbout)).getText().toString());
    }

    @Test
    public void leaveLogsOutAndSwitchDoesNot() {
        open("alice001");
        StandIn.Account alice = standIn.server.account("alice001");
        // Leaving (item 8) clears the reentry token on the server, finishes the screen, goes back
        // to the slot grid, resets the uid preference to 0, stops TimeService and empties the
        // saved token.
        menu(8);
        StandInRule.waitFor(() -> alice.reentryToken.isEmpty());
        StandInRule.waitFor(() -> main.isFinishing());
        assertEquals(UserUrlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("userSP", Context.MODE_PRIVATE).getInt("uid", 0));
        assertEquals(TimeService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals("", new UserUrlDao(RuntimeEnvironment.getApplication()).loadAllUrls().get(0).getInterStr());

        open("alice001");
        String token = alice.reentryToken;
        // Switching accounts also returns to the grid, but it must not log out, so the server's
        // reentry token stays the same.
        StandInRule.assertShown(main.findViewById(R.id.qiehuan));
        main.findViewById(R.id.qiehuan).performClick();
        assertEquals(UserUrlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, alice.reentryToken);

        open("alice001");
        // Back opens a confirmation dialog; its positive button logs out just as leaving does.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(() -> alice.reentryToken.isEmpty());
    }

    @Test
    public void chatButtonOpensTheListAndClearsTheBadge() {
        open("bob002");
        // One second on the looper clock lets the badge load before it is checked; it is then set
        // to "3" by hand so the click has something to clear.
        idle(Duration.ofSeconds(1));
        assertEquals("0", text(R.id.chatunread));
        ((TextView) main.findViewById(R.id.chatunread)).setText("3");
        StandInRule.assertShown(main.findViewById(R.id.chat));
        main.findViewById(R.id.chat).performClick();
        assertEquals("0", text(R.id.chatunread));
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminScreenHeaderTabsJobAndLeave() {
        // Clearing the JobKeeper singleton makes this test schedule its job as a new process
        // would, not reuse one from an earlier test.
        ReflectionHelpers.setStaticField(JobKeeper.class, "instance", null);
        Intent intent = standIn.login("alice001", "pass1234", "www1.agent.com");
        // The intent from the normal login is retargeted at MainAdminActivity, so both screens
        // read the same extras.
        intent.setClass(RuntimeEnvironment.getApplication(), MainAdminActivity.class);
        MainAdminActivity admin = Robolectric.buildActivity(MainAdminActivity.class, intent).setup().get();
        Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        assertEquals("alice001", ((TextView) admin.findViewById(R.id.username)).getText().toString());
        assertEquals(5, ((android.widget.LinearLayout) admin.findViewById(R.id.indicator)).getChildCount());
        StandInRule.waitFor(() -> ((TextView) admin.findViewById(R.id.timecountdown)).getText().toString().startsWith("离开盘"));
        JobScheduler jobs = (JobScheduler) admin.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one job must be pending.
        assertEquals(1, jobs.getAllPendingJobs().size());
        // on battery too
        assertFalse(jobs.getAllPendingJobs().get(0).isRequireCharging());
        // This WsChat log line is how the test sees that the admin screen triggered the socket
        // reconnect.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("WsChat").stream().anyMatch(l -> l.msg.equals("应用回到前台调用重连方法")));
        StandInRule.assertShown(admin.findViewById(R.id.userexit));
        admin.findViewById(R.id.userexit).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.poplistView);
        // On the admin screen, position 1 of the popup is the one that logs out.
        items.performItemClick(null, 1, 1);
        StandIn.Account alice = standIn.server.account("alice001");
        StandInRule.waitFor(() -> alice.reentryToken.isEmpty());
    }

    @Test
    public void keepAliveFollowsTheScreen() {
        // a fresh process: the manager keeps the first context it is given
        ReflectionHelpers.setStaticField(SinglePixelManager.class, "instance", null);
        open("alice001");
        // The services must start in this order: TimeService, DaemonService, then
        // PlayerMusicService.
        assertEquals(TimeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(DaemonService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(PlayerMusicService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling for zero time runs the broadcast that is already queued, which starts
        // SinglePixelActivity.
        idle(Duration.ZERO);
        Intent pixel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SinglePixelActivity.class.getName(), pixel.getComponent().getClassName());
        SinglePixelActivity onePixel = Robolectric.buildActivity(SinglePixelActivity.class, pixel).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(Duration.ZERO);
        // Screen on finishes the one-pixel activity that screen off started.
        assertTrue(onePixel.isFinishing());
    }
}
