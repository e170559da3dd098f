/*
 * Data holders for the chat history reply, its messages and the delete request, as public fields
 * with no behaviour.
 */
package com.caldatec.OkHttp;

import java.util.List;
import java.util.Map;

/** A conversation's history (appchat.php?action=todata), its messages and the delete request. */
public class ChatSay {
    public int status;
    public String msg;
    public String ymd;
    public int t;
    /**
     * Maps a string key to a list of SayItems; ChatNotifier reads a SayItems Fuid as hex text and
     * skips the stat value "4" when counting unread messages.
     */
    public Map<String, List<SayItems>> d;

    public static class SayItems {
        public String Tid;
        public String Fuid;
        public String Fn;
        public String Tuid;
        public String Tn;
        public String c;
        public String CGK;
        public String mid;
        public String stat;
        public String t;
        public String co;
        public String md;
    }

    public static class ChatDel {
        public String FTuid;
        public String sTuid;
    }
}
