package com.caldatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.widget.GridView;

import com.caldatec.Tab.GlobalState;
import com.caldatec.codec.Md5Util;
import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Starts the server stand-in on free loopback ports and points the JVM's HTTP proxy at it. */
public class StandInRule extends ExternalResource {
    public StandIn server;

    @Override
    protected void before() throws Throwable {
        // a fresh process: no screen state left by an earlier test
        GlobalState.setBetsChanged(0);
        GlobalState.setPassChangeForced(0);
        GlobalState.setDetailSource(0);
        server = new StandIn(freePort(), freePort(), "alice001:pass1234:1,bob002:pass1234:1,carol003:pass1234:2");
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
    }

    @Override
    protected void after() {
        try {
            server.stop();
            // the app's socket sees the close before the next test starts
            Thread.sleep(200);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Logs the user in from the account grid's first slot and returns the intent of the screen it opens. */
    public Intent login(String user, String password, String host) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        UpdateInfo row = new UpdateInfo();
        row.setSlot(1);
        row.setUrl(host);
        row.setUsername(user);
        row.setUserpass(Md5Util.md5(password));
        new UserUrlDao(RuntimeEnvironment.getApplication()).insertUserUrl(row);
        UserUrlActivity grid = Robolectric.buildActivity(UserUrlActivity.class).setup().get();
        GridView slots = grid.findViewById(R.id.userurllist);
        waitFor(() -> slots.getChildCount() > 0);
        assertShown(slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut));
        slots.getChildAt(0).findViewById(R.id.enterloginuserurlBut).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(grid).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Reads the image code that the query dialog shows off the stand-in and sends it. */
    public void answerImageCode(android.support.v4.app.FragmentActivity screen) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("comSeccdoe") != null);
        android.app.Dialog ask = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("comSeccdoe")).getDialog();
        android.widget.ImageView image = ask.findViewById(R.id.imageView_seccode);
        waitFor(() -> image.getDrawable() != null);
        type(ask.findViewById(R.id.keyboard_view), server.lastSeccode);
        ask.findViewById(R.id.loginuserurlBut).performClick();
    }

    /** Presses the keys of a keypad the app draws, by their codes. */
    public static void press(KeyboardView keypad, int... codes) {
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keypad, "getOnKeyboardActionListener");
        for (int code : codes) {
            keys.onKey(code, new int[]{code});
        }
    }

    public static void type(KeyboardView keypad, String text) {
        for (char c : text.toCharArray()) {
            press(keypad, c);
        }
    }

    /** Fails unless the view is drawn on the screen with a size, so that a user sees and can tap it. */
    public static void assertShown(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect onScreen = new android.graphics.Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(onScreen) || onScreen.width() == 0 || onScreen.height() == 0) {
            fail("not on screen: " + view.getResources().getResourceEntryName(view.getId()));
        }
    }

    /** Runs the main looper until the condition holds, as the app's replies come in. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
