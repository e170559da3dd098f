/*
 * Robolectric tests that the app starts: the launcher under WsApplication, the main screen's
 * header and tabs after login, and the chat and admin screens for a host the server marks as type
 * "2". Login goes through StandInRule, which returns the intent for the screen to open. Where a
 * test needs TimeService, it builds and starts the service by hand.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.CgChat.ChatAdminActivity;
import com.caldatec.JCservice.TimeService;
import com.caldatec.websocket.WsApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void launcherStartsWithTheApplication() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof WsApplication);
        // WsApplication.getAppContext must return the running application.
        assertEquals(RuntimeEnvironment.getApplication(), WsApplication.getAppContext());
        assertTrue(flash.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void mainScreenShowsHeaderAndTabs() {
        Intent intent = standIn.login("alice001", "pass1234", "www1.agent.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The service is created and started with start id 1 after the activity is set up.
        Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        assertEquals("alice001", ((TextView) main.findViewById(R.id.username)).getText().toString());
        assertEquals("七星彩", ((TextView) main.findViewById(R.id.commname)).getText().toString());
        assertEquals("10000", ((TextView) main.findViewById(R.id.credits_use)).getText().toString());
        assertEquals("24001", ((TextView) main.findViewById(R.id.issneno)).getText().toString());
        // The main screen has six tab indicators, and the pager opens on index 1, the second page.
        assertEquals(6, ((LinearLayout) main.findViewById(R.id.indicator)).getChildCount());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void chatRoomAndAdminScreensStart() {
        // Mapping the host to "2" makes login return an intent for ChatAdminActivity instead of
        // MainActivity.
        standIn.server.hostTypes.put("www1.chat.com", "2");
        Intent intent = standIn.login("carol003", "pass1234", "www1.chat.com");
        assertEquals(ChatAdminActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        ChatAdminActivity chat = Robolectric.buildActivity(ChatAdminActivity.class, intent).setup().get();
        // the room sets its badge 200 ms after it opens
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // After the idle, the unread badge reads 0.
        StandInRule.waitFor(() -> "0".equals(((TextView) chat.findViewById(R.id.chatunread)).getText().toString()));

        // The same login intent is pointed at MainAdminActivity, which shows five tabs instead of
        // six.
        intent.setClass(RuntimeEnvironment.getApplication(), MainAdminActivity.class);
        MainAdminActivity admin = Robolectric.buildActivity(MainAdminActivity.class, intent).setup().get();
        assertEquals("carol003", ((TextView) admin.findViewById(R.id.username)).getText().toString());
        assertEquals(5, ((LinearLayout) admin.findViewById(R.id.indicator)).getChildCount());
    }
}
