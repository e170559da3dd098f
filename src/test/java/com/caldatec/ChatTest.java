/*
 * Runs chat scenarios between alice, logged in on the app under Robolectric, and bob, played by a
 * raw WebSocket client on the StandInRule server's chat port. start() logs alice in and starts
 * TimeService, then waits until alice shows online. It then connects bob, logs him in and waits
 * for him too, so tests act only once both are online. Messages cross socket threads, so views and
 * frames are polled with StandInRule.waitFor instead of being asserted at once. The tests cover
 * sending, deleting, reconnecting, history, list highlighting, the unread badge, speaker volume
 * and leaving the chat room. Each test destroys the service at its end.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.CgChat.ChatActivity;
import com.caldatec.CgChat.ChatDetailActivity;
import com.caldatec.CgChat.ChatNotifier;
import com.caldatec.JCservice.TimeService;
import com.caldatec.codec.AesCipher;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Bob on another phone: a plain WebSocket client that speaks the chat protocol. */
    static class OtherPhone extends WebSocketClient {
        /**
         * Frames are added on the WebSocket client's reading thread while tests read them from the
         * test thread, hence a copy-on-write list.
         */
        final List<String> frames = new CopyOnWriteArrayList<>();

        OtherPhone(String address) throws Exception {
            super(new URI("ws://" + address + "/"), new Draft_10());
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { frames.add(message); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        /**
         * Builds a "say" request encrypted the way the app reads it. A fresh packet key yields the
         * conversation keys for this sender and recipient. The names and the text are encrypted
         * with keys[0], and keys[1] travels as CGK. Both uids are sent as the hex of their decimal
         * digits, while Tid carries the plain recipient uid.
         */
        void say(int from, String fromName, int to, String toName, String text) throws Exception {
            String packetKey = AesCipher.generateKeyHex();
            String[] keys = ChatNotifier.conversationKeys(packetKey, from, to);
            send("{\"action\":\"say\",\"req_event\":1,\"seq_id\":7,\"req\":{\"Tid\":\"" + to
                    + "\",\"Fuid\":\"" + AesCipher.toHex(String.valueOf(from).getBytes())
                    + "\",\"Fn\":\"" + ChatNotifier.encryptMessage(fromName, keys[0])
                    + "\",\"Tuid\":\"" + AesCipher.toHex(String.valueOf(to).getBytes())
                    + "\",\"Tn\":\"" + ChatNotifier.encryptMessage(toName, keys[0])
                    + "\",\"c\":\"" + ChatNotifier.encryptMessage(text, keys[0]) + "\",\"CGK\":\"" + keys[1] + "\"}}");
        }
    }

    private StandIn.Account alice;
    private StandIn.Account bob;
    private OtherPhone bobPhone;
    private ServiceController<TimeService> service;

    /**
     * Returns alice's login intent so that a test can start MainActivity with it.
     */
    private Intent start() throws Exception {
        Intent intent = standIn.login("alice001", "pass1234", "www1.agent.com");
        alice = standIn.server.account("alice001");
        bob = standIn.server.account("bob002");
        service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        // The service connects alice's socket off the test thread, so the test waits until the
        // server sees her uid online.
        StandInRule.waitFor(() -> standIn.server.chat.isOnline(alice.uid));
        // Bob's socket token is set to the same value his login frame later sends as client_str.
        bob.socketToken = "bob-phone-token";
        bobPhone = new OtherPhone("127.0.0.1:" + standIn.server.chat.getPort());
        bobPhone.connectBlocking();
        bobPhone.send("{\"action\":\"login\",\"req_event\":1,\"seq_id\":1,\"req\":{\"client_uid\":\"" + bob.uid
                + "\",\"client_str\":\"bob-phone-token\",\"room_id\":\"1\"}}");
        StandInRule.waitFor(() -> standIn.server.chat.isOnline(bob.uid));
        return intent;
    }

    /**
     * Reads the "con" text of the row view the adapter builds at that position, so the check
     * follows what the list would draw.
     */
    private String messageText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.con)).getText().toString();
    }

    @Test
    public void conversationBetweenTwoUsers() throws Exception {
        start();
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView users = chats.findViewById(R.id.chatuserlist);
        StandInRule.waitFor(() -> users.getAdapter().getCount() == 2);
        // Row 0 is bob's conversation: the started intent must target ChatDetailActivity and carry
        // bob's uid as the "uid" extra.
        users.performItemClick(null, 0, 0);
        Intent open = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(bob.uid), open.getStringExtra("uid"));
        // The detail screen is built from the very intent the list started, so it gets the same
        // extras.
        ChatDetailActivity talk = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        ListView messages = talk.findViewById(R.id.LVchatdetail);
        EditText input = talk.findViewById(R.id.chatcon);

        input.setText("你好 bob");
        talk.findViewById(R.id.chatsend).performClick();
        // After sending, the list has two rows and the new text is at position 1.
        StandInRule.waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals("你好 bob", messageText(messages, 1));
        // No frame the server received contains the typed text, so the message crosses the socket
        // only in encrypted form.
        assertFalse(standIn.server.chat.received.stream().anyMatch(f -> f.contains("你好")));
        // Bob's phone must then receive a frame carrying stat 1.
        StandInRule.waitFor(() -> bobPhone.frames.stream().anyMatch(f -> f.contains("\"stat\":\"1\"")));

        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "你好 alice");
        StandInRule.waitFor(() -> messages.getAdapter().getCount() == 3);
        assertEquals("你好 alice", messageText(messages, 2));

        // Selecting context item id 1 replaces alice's message at row 1 with the deleted
        // placeholder and sends bob a frame with stat 4.
        talk.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        StandInRule.waitFor(() -> bobPhone.frames.stream().anyMatch(f -> f.contains("\"stat\":\"4\"")));
        assertEquals("此信息已被删除", messageText(messages, 1));

        // while the socket is down the input waits
        standIn.server.chat.dropAll();
        // dropAll cuts every socket. The input then becomes unfocusable and shows the connecting
        // notice in place of typed text.
        StandInRule.waitFor(() -> !input.isFocusable() && input.getText().toString().equals("请稍等,正在连接服务器..."));
        // Each poll advances the main looper by four seconds so delayed reconnect work can run.
        // The loop ends once the input is focusable and empty again.
        StandInRule.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            return input.isFocusable() && input.getText().toString().isEmpty();
        });

        // history comes back grouped by date
        ChatDetailActivity again = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        // A second detail screen on the same intent loads the history. Its rows 1 and 2 show that
        // the deletion and bob's reply both persisted.
        ListView history = again.findViewById(R.id.LVchatdetail);
        StandInRule.waitFor(() -> history.getAdapter().getCount() == 3);
        assertEquals("此信息已被删除", messageText(history, 1));
        assertEquals("你好 alice", messageText(history, 2));
        // Stopping TimeService ends alice's connection so it does not outlive the test.
        service.destroy();
    }

    @Test
    public void backFromAConversationMarksItAndTheListFollowsNewMessages() throws Exception {
        start();
        org.robolectric.android.controller.ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity chats = screen.get();
        ListView users = chats.findViewById(R.id.chatuserlist);
        StandInRule.waitFor(() -> users.getAdapter().getCount() == 2);
        users.performItemClick(null, 0, 0);
        Intent open = shadowOf(chats).getNextStartedActivity();
        ChatDetailActivity talk = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        // The list is paused and stopped before the detail screen finishes, as happens when a
        // conversation is opened over it.
        screen.pause().stop();
        talk.finish();
        // back: restart and start, then the conversation's result, then resume
        screen.restart();
        // The detail screen's result code and intent are delivered between restart and resume, in
        // the order the comment above gives.
        shadowOf(chats).receiveResult(open, shadowOf(talk).getResultCode(), shadowOf(talk).getResultIntent());
        screen.resume();
        StandInRule.waitFor(() -> users.getAdapter().getCount() == 2);
        // Row order is not fixed, so bob's row is found by comparing his uid with the item at
        // position 0.
        int bobRow = String.valueOf(bob.uid).equals(((com.caldatec.OkHttp.ChatJson.PapItems) users.getAdapter().getItem(0)).uid) ? 0 : 1;
        // The conversation just left is drawn with the #BBDEFB background.
        assertEquals(android.graphics.Color.parseColor("#BBDEFB"),
                ((android.graphics.drawable.ColorDrawable) users.getAdapter().getView(bobRow, null, users).getBackground()).getColor());

        // A one-element array lets the anonymous observer set a flag that the waitFor lambda can
        // read.
        boolean[] reloaded = {false};
        users.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override public void onChanged() { reloaded[0] = true; }
        });
        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "回来了吗");
        // A new message from bob must fire the adapter's onChanged, so the resumed list follows
        // incoming messages.
        StandInRule.waitFor(() -> reloaded[0]);
        service.destroy();
    }

    @Test
    public void badgeRisesForMessagesOutsideTheConversation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start()).setup().get();
        // One second of looper time lets the main screen show the badge's starting value of 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView badge = main.findViewById(R.id.chatunread);
        assertEquals("0", badge.getText().toString());
        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "在吗");
        // Each message arriving outside an open conversation adds one to the badge: 0, then 1,
        // then 2.
        StandInRule.waitFor(() -> badge.getText().toString().equals("1"));
        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "在吗?");
        StandInRule.waitFor(() -> badge.getText().toString().equals("2"));
        // opening the chat clears the badge, and the next message counts from there
        StandInRule.assertShown(main.findViewById(R.id.chat));
        main.findViewById(R.id.chat).performClick();
        // Opening the chat resets the badge to "0" during the click itself, and bob's next message
        // brings it to "1".
        assertEquals("0", badge.getText().toString());
        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "人呢");
        StandInRule.waitFor(() -> badge.getText().toString().equals("1"));
        service.destroy();
    }

    @Test
    public void speakerVolumeAndLeavingTheChatRoom() throws Exception {
        start();
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        android.media.AudioManager audio = (android.media.AudioManager) chats.getSystemService(android.content.Context.AUDIO_SERVICE);
        ((android.widget.CheckBox) chats.findViewById(R.id.boxvoice)).setChecked(true);
        // Checking the voice box turns the speakerphone on.
        assertTrue(audio.isSpeakerphoneOn());
        // each key press moves on from the stream's current volume
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
        // Starting from volume 7, three volume-up presses reach 10 and two volume-down presses
        // return to 8. Each press moves one step from the stream's current volume.
        for (int i = 0; i < 3; i++) {
            chats.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, null);
        }
        assertEquals(10, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        chats.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, null);
        chats.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(8, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

        // unread messages count from the login, and the chat room asks before it leaves
        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "一");
        bobPhone.say(bob.uid, "bob002", alice.uid, "alice001", "二");
        // The test waits until the server has stored both messages before logging in again.
        StandInRule.waitFor(() -> standIn.server.chat.messages.size() == 2);
        // The second login goes to a host mapped to type "2". Its intent carries "chatconut" as 2,
        // the messages received since alice's first login.
        standIn.server.hostTypes.put("www1.chat.com", "2");
        Intent room = standIn.login("alice001", "pass1234", "www1.chat.com");
        assertEquals(2, room.getIntExtra("chatconut", 0));
        org.robolectric.android.controller.ActivityController<com.caldatec.CgChat.ChatAdminActivity> screen =
                Robolectric.buildActivity(com.caldatec.CgChat.ChatAdminActivity.class, room).setup();
        com.caldatec.CgChat.ChatAdminActivity admin = screen.get();
        // After 300 ms of looper time, the room screen's own unread badge shows the same 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("2", ((TextView) admin.findViewById(R.id.chatunread)).getText().toString());
        ListView rooms = admin.findViewById(R.id.chatuserlist);
        StandInRule.waitFor(() -> rooms.getAdapter().getCount() == 2);
        // Drains the started-activity queue so that the later checks see only what leaving the
        // room starts.
        while (shadowOf(admin).getNextStartedActivity() != null) {
            // drop what the room started while it was open
        }
        // Back does not leave at once: it shows the confirmation dialog, and only its positive
        // button finishes the screen.
        admin.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(admin::isFinishing);
        // with the screen's end it logs out once and opens the account grid once
        screen.pause().stop().destroy();
        // An empty reentryToken on alice's server account shows that the logout reached the
        // server.
        StandInRule.waitFor(() -> alice.reentryToken.isEmpty());
        Intent[] grid = new Intent[1];
        // The one-element array carries the started intent out of the lambda.
        StandInRule.waitFor(() -> (grid[0] = shadowOf(admin).getNextStartedActivity()) != null);
        assertEquals(com.caldatec.UserUrlActivity.class.getName(), grid[0].getComponent().getClassName());
        // Looper time, a real 500 ms sleep for background threads and another idle all pass
        // without a second start, so the account grid opens only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(admin).getNextStartedActivity());
        service.destroy();
    }
}
