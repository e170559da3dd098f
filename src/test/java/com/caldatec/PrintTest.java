/*
 * Tests printing a bet through the Bluetooth printer service, the large print screen, and the
 * screenshot-ticket PDF. betOnTheMainScreen logs in and enters one bet of 20 on 1234 with the
 * betting keypad, and placeBets adds more bets with a direct request. A print click first starts
 * WorkService; once it reports a connection, the next click prints. The bytes sent to the printer
 * are read from the Bluetooth socket's output sink and decoded as GBK. Each print or screenshot
 * raises a counter shown on screen, and a ticket printed before asks for confirmation before
 * printing again. With no printer address saved, the Bluetooth settings screen opens instead.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.widget.TextView;

import com.caldatec.Bluetooth.BTthread.WorkService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private MainActivity main;

    /**
     * WorkService keeps its handlers in a static list, so it is cleared before each test, as in a
     * new process.
     */
    @org.junit.Before
    public void freshProcess() {
        // a new process: the printer service keeps its handlers in a static list
        ((java.util.List<?>) ReflectionHelpers.getStaticField(WorkService.class, "handlers")).clear();
    }

    /** Logs in and bets 20 on 1234 through the betting tab's keypads. */
    private void betOnTheMainScreen() {
        Intent login = standIn.login("alice001", "pass1234", "www1.agent.com");
        main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        // A dialog opens on the main screen after login; it is dismissed so the keypad can take
        // input.
        StandInRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        KeyboardView keypad = main.findViewById(R.id.keyboard_view);
        StandInRule.type(keypad, "1234");
        StandInRule.type(keypad, "20");
        // The 8887 key submits the number and amount typed before it; the bet count then shows 1.
        StandInRule.press(keypad, 8887);
        StandInRule.waitFor(() -> text(R.id.setTVbishu).equals("1"));
    }

    /** Places count more bets on the open ticket through the app's own HTTP client, as the betting tab sends them. */
    private void placeBets(int count) {
        // For count 3, the body is "2000,1,0|2001,1,0|2002,1,0": one entry per bet, numbered from
        // 2000 and joined by "|".
        StringBuilder post = new StringBuilder();
        for (int i = 0; i < count; i++) {
            post.append(i == 0 ? "" : "|").append(2000 + i).append(",1,0");
        }
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("post_number", post.toString());
        boolean[] taken = new boolean[1];
        com.caldatec.OkHttp.OkHttpClientManager.postAsyn("http://www1.agent.com/appindex.php?action=soonsend",
                new com.caldatec.OkHttp.OkHttpClientManager.ResultCallback<com.caldatec.OkHttp.SoonHitJson>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(com.caldatec.OkHttp.SoonHitJson response) {
                        taken[0] = true;
                    }
                }, form);
        StandInRule.waitFor(() -> taken[0]);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void betPrintedOnTheBluetoothPrinterThenCleared() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The saved device address is the printer the service connects to; without it the flow in
        // the last test applies.
        RuntimeEnvironment.getApplication().getSharedPreferences("BondSelect", Context.MODE_PRIVATE).edit()
                .putString("deviceAddress", "00:11:22:33:44:55").commit();
        betOnTheMainScreen();
        assertEquals("alice001", text(R.id.setTVuser));
        assertEquals("24001", text(R.id.setTVissueno));

        // the member's print name set on the member tab heads the receipt
        main.selectTab(3);
        // The credits may read 10000 or 9980, depending on whether the bet of 20 has been taken
        // off yet when the tab loads.
        StandInRule.waitFor(() -> "10000".equals(text(R.id.tvmembercredits)) || "9980".equals(text(R.id.tvmembercredits)));
        ((android.widget.EditText) main.findViewById(R.id.memberprintname)).setText("好运站");
        main.findViewById(R.id.editmember).performClick();
        // The print name only counts once the server holds member settings for alice's uid, so the
        // receipt can start with it.
        StandInRule.waitFor(() -> standIn.server.game.memberSettings.containsKey(standIn.server.account("alice001").uid));
        main.selectTab(1);

        // no printer service yet: it is started and connects to the chosen printer
        StandInRule.assertShown(main.findViewById(R.id.BTprint));
        main.findViewById(R.id.BTprint).performClick();
        Intent started = shadowOf(main).getNextStartedService();
        // Other services start before WorkService, so they are skipped until its start intent is
        // found.
        while (!WorkService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedService();
        }
        // Robolectric does not run a started service by itself, so it is built and created here to
        // go on with the connection.
        org.robolectric.android.controller.ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create();
        StandInRule.waitFor(() -> "连接成功，请再试点击打印！".equals(ShadowToast.getTextOfLatestToast()));

        // The socket is read by reflection from the service's work thread; its output sink holds
        // whatever the app writes to the printer.
        BluetoothSocket socket = ReflectionHelpers.getField(WorkService.workThread, "socket");
        InputStream printer = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The reader collects the printed bytes until the stream ends or throws when the socket
        // closes.
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = printer.read()) >= 0; ) {
                    printed.write(b);
                }
            } catch (Exception e) {
                // the socket was closed
            }
        });
        reader.start();
        StandInRule.assertShown(main.findViewById(R.id.BTprint));
        main.findViewById(R.id.BTprint).performClick();
        StandInRule.waitFor(() -> "打印完成！".equals(ShadowToast.getTextOfLatestToast()));
        // The receipt is decoded as GBK and must start with the print name and contain the print
        // number, the bet number and the issue.
        String receipt = new String(printed.toByteArray(), Charset.forName("GBK"));
        assertTrue(receipt, receipt.startsWith("好运站"));
        assertTrue(receipt, receipt.contains("(第1次打印)"));
        assertTrue(receipt, receipt.contains("1234"));
        assertTrue(receipt, receipt.contains("24001"));
        // The label already shows the number the next print will carry.
        assertEquals("(第2次打印)", text(R.id.TVprintnumber));
        printed.reset();

        // printed before: it asks first, then prints again
        ShadowToast.reset();
        StandInRule.assertShown(main.findViewById(R.id.BTprint));
        // A ticket that was printed before asks for confirmation first; accepting it prints
        // "(第2次打印)" and moves the label to 3.
        main.findViewById(R.id.BTprint).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你已经打印或全截过该票，还要打印吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(() -> "打印完成！".equals(ShadowToast.getTextOfLatestToast()));
        receipt = new String(printed.toByteArray(), Charset.forName("GBK"));
        assertTrue(receipt, receipt.contains("(第2次打印)"));
        assertEquals("(第3次打印)", text(R.id.TVprintnumber));

        StandInRule.assertShown(main.findViewById(R.id.BTqc));
        // Clearing the ticket sets the bet count back to 0.
        main.findViewById(R.id.BTqc).performClick();
        StandInRule.waitFor(() -> text(R.id.setTVbishu).equals("0"));
        service.destroy();
    }

    @Test
    public void fullScreenViewShowsPrintsAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("BondSelect", Context.MODE_PRIVATE).edit()
                .putString("deviceAddress", "00:11:22:33:44:55").commit();
        betOnTheMainScreen();
        // 504 more bets on top of the one placed make 505. The large print screen shows 500 on its
        // first page and 5 on the second, which is why the adapter holds 2 pages.
        placeBets(504);
        com.caldatec.Tab.BigPrint big = Robolectric.buildActivity(com.caldatec.Tab.BigPrint.class).setup().get();
        StandInRule.waitFor(() -> "505".equals(((TextView) big.findViewById(R.id.setTVbishu2)).getText().toString()));
        assertEquals("500", ((TextView) big.findViewById(R.id.setTVbishu)).getText().toString());
        // the second page holds the rest of the ticket
        android.widget.GridView pages = big.findViewById(R.id.PagesGridView);
        assertEquals(2, pages.getAdapter().getCount());
        StandInRule.assertShown(pages);
        pages.performItemClick(null, 1, 1);
        StandInRule.waitFor(() -> "5".equals(((TextView) big.findViewById(R.id.setTVbishu)).getText().toString()));
        StandInRule.assertShown(big.findViewById(R.id.BTprint));
        big.findViewById(R.id.BTprint).performClick();
        Intent started = shadowOf(big).getNextStartedService();
        while (!WorkService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(big).getNextStartedService();
        }
        org.robolectric.android.controller.ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create();
        StandInRule.waitFor(() -> "连接成功，请再试点击打印！".equals(ShadowToast.getTextOfLatestToast()));
        BluetoothSocket socket = ReflectionHelpers.getField(WorkService.workThread, "socket");
        InputStream printer = shadowOf(socket).getOutputStreamSink();
        // This thread reads and discards whatever is printed; unlike the first test, this one does
        // not check the contents.
        new Thread(() -> {
            try {
                while (printer.read() >= 0) {
                    // the printer takes the bytes
                }
            } catch (Exception e) {
                // the socket was closed
            }
        }).start();
        StandInRule.assertShown(big.findViewById(R.id.BTprint));
        big.findViewById(R.id.BTprint).performClick();
        StandInRule.waitFor(() -> "打印完成！".equals(ShadowToast.getTextOfLatestToast()));
        StandInRule.assertShown(big.findViewById(R.id.BTprintClose));
        big.findViewById(R.id.BTprintClose).performClick();
        assertTrue(big.isFinishing());
        service.destroy();
    }

    @Test
    public void screenshotTicketDownloadsThePdf() throws Exception {
        betOnTheMainScreen();
        // With 505 bets, the screenshot screen shows 200 per page, so there are 3 pages: 200, 200
        // and 105.
        placeBets(504);
        com.caldatec.Tab.BigPrintJieTu shot = Robolectric.buildActivity(com.caldatec.Tab.BigPrintJieTu.class).setup().get();
        TextView page = shot.findViewById(R.id.JieTuCon);
        StandInRule.waitFor(() -> " 第1/3页".equals(page.getText().toString()));
        assertEquals("200", ((TextView) shot.findViewById(R.id.setTVbishu)).getText().toString());
        assertEquals("(第1次截图)", ((TextView) shot.findViewById(R.id.TVprintnumber)).getText().toString());
        StandInRule.assertShown(shot.findViewById(R.id.JieTuNxPages));
        shot.findViewById(R.id.JieTuNxPages).performClick();
        StandInRule.waitFor(() -> " 第2/3页".equals(page.getText().toString()));
        StandInRule.assertShown(shot.findViewById(R.id.JieTuPDF));
        // The PDF button writes a file and opens it with an ACTION_VIEW intent; its path is read
        // back from the intent's data.
        shot.findViewById(R.id.JieTuPDF).performClick();
        Intent[] opened = new Intent[1];
        StandInRule.waitFor(() -> (opened[0] = shadowOf(shot).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        byte[] pdf = java.nio.file.Files.readAllBytes(new java.io.File(opened[0].getData().getPath()).toPath());
        String content = new String(pdf, java.nio.charset.StandardCharsets.US_ASCII);
        assertTrue(content.startsWith("%PDF-1.4"));
        // The PDF holds its text as literal strings, so this bet line can be found by reading the
        // bytes as ASCII.
        assertTrue(content.contains("(1234  x9000  20) Tj"));
        // Making the PDF counts as a screenshot, so the counter goes from 1 to 2.
        assertEquals("(第2次截图)", ((TextView) shot.findViewById(R.id.TVprintnumber)).getText().toString());
    }

    @Test
    public void noPrinterChosenOpensTheBluetoothSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        betOnTheMainScreen();
        StandInRule.assertShown(main.findViewById(R.id.BTprint));
        main.findViewById(R.id.BTprint).performClick();
        org.robolectric.android.controller.ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create();
        // isReady is a static flag on WorkService; the test waits for it before the second click.
        StandInRule.waitFor(() -> WorkService.isReady);
        StandInRule.assertShown(main.findViewById(R.id.BTprint));
        main.findViewById(R.id.BTprint).performClick();
        Intent[] settings = new Intent[1];
        // The wait skips other started activities until it finds BluetoothActivity, which is
        // opened together with the connection-failure toast.
        StandInRule.waitFor(() -> (settings[0] = shadowOf(main).getNextStartedActivity()) != null
                && settings[0].getComponent() != null
                && settings[0].getComponent().getClassName().equals(com.caldatec.Bluetooth.BluetoothActivity.class.getName()));
        assertEquals("连接失败，请检查是否已连接蓝牙打印机！", ShadowToast.getTextOfLatestToast());
        service.destroy();
    }
}
