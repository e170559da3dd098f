package com.caldatec.CgChat;

import android.widget.TextView;

import com.caldatec.JCservice.TimeService;
import com.caldatec.OkHttp.ChatSay;
import com.caldatec.codec.AesCipher;
import com.caldatec.codec.Md5Util;
import com.caldatec.websocket.common.Callback;

/**
 * The chat's unread badge and listeners, and its message crypto. A message is sent with a new
 * packet key (CGK); the conversation key that encrypts names and text is the MD5 of the packet key
 * and both parties' ids, so a receiver derives it again from the CGK. The server wraps the text
 * in an outer layer keyed by the MD5 of the conversation host's key.
 */
public class ChatNotifier {
    public static TextView unreadCountView;

    public static void updateUnreadCount(TextView view, int count, int uid) {
        unreadCountView = view;
        view.setText(String.valueOf(count));
        registerUnreadCounter(uid);
    }

    /** The conversation list is reloaded, and the badge raised, on each message from someone else. */
    public static void registerSayListener(final ChatUserAdapter adapter, final int uid) {
        TimeService.connection.addChatCallback(CallAction.SAY, new Callback() {
            @Override
            public void onSuccess(Object data) {
                countIfFromOther(data, uid);
                adapter.loadUsers();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /** The badge is raised on each message from someone else. */
    public static void registerUnreadCounter(final int uid) {
        TimeService.connection.addChatCallback(CallAction.SAY, new Callback() {
            @Override
            public void onSuccess(Object data) {
                countIfFromOther(data, uid);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private static void countIfFromOther(Object data, int uid) {
        ChatSay.SayItems item = (ChatSay.SayItems) data;
        if (item == null || item.Fuid == null || "4".equals(item.stat)
                || new String(AesCipher.hexToBytes(item.Fuid)).equals(String.valueOf(uid))) {
            return;
        }
        if (unreadCountView != null) {
            // raised from what the badge shows: opening the chat sets it to 0
            unreadCountView.setText(String.valueOf(Integer.parseInt(unreadCountView.getText().toString()) + 1));
        }
    }

    /** [0] the conversation key, [1] the packet key sent with the message. */
    public static String[] conversationKeys(String packetKey, int fuid, int tuid) {
        return new String[]{Md5Util.md5(packetKey + ":" + fuid + ":" + tuid), packetKey};
    }

    public static String encryptMessage(String plain, String keyHex) throws Exception {
        return AesCipher.toHex(new AesCipher(keyHex, null).encrypt(plain));
    }

    public static String decryptMessage(String cipherHex, String keyHex) throws Exception {
        return new String(new AesCipher(keyHex, null).decrypt(cipherHex), "UTF-8");
    }

    /** Takes off the server's outer layer, keyed by the MD5 of the host's key. */
    public static String decryptOuterLayer(String cipherHex, String hostKey) throws Exception {
        return decryptMessage(cipherHex, Md5Util.md5(hostKey));
    }
}
