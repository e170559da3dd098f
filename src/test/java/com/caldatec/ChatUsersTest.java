/*
 * Covers the chat contact screens and popups. On ChatUserAddActivity, contacts are listed, added,
 * refused for an unknown uid and renamed through the dialog fragment tagged "ChatUserAdd".
 * ChatPopupMenu and PopupMenu are checked for the items they show and the position they report on
 * a click. A nickname is set and restored from ChatActivity's list by long press. Dialogs are
 * found by fragment tag, and the add dialog's two fields are found by walking its view tree in
 * layout order. Server replies arrive asynchronously, so list and dialog states are polled with
 * StandInRule.waitFor.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldatec.CgChat.ChatPopupMenu;
import com.caldatec.CgChat.ChatUserAddActivity;
import com.caldatec.CgChat.PopupMenu;
import com.caldatec.OkHttp.ChatJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatUsersTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Builds the row view and reads its text1, the label the list would draw.
     */
    private String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Fills the currently attached "ChatUserAdd" dialog, name in the first field and uid in the
     * second, then confirms. Callers must first wait for the fragment, because a missing fragment
     * ends in a NullPointerException here.
     */
    private void fill(ChatUserAddActivity screen, String name, String uid) {
        DialogFragment df = (DialogFragment) screen.getFragmentManager().findFragmentByTag("ChatUserAdd");
        Dialog dialog = df.getDialog();
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
        ViewFinder.edit(alert, 0).setText(name);
        ViewFinder.edit(alert, 1).setText(uid);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The dialog's two fields, in order. */
    static class ViewFinder {
        /**
         * Gathers every EditText under the dialog's decor view and returns the one at index. Fewer
         * fields than index + 1 throws IndexOutOfBoundsException.
         */
        static EditText edit(android.app.AlertDialog dialog, int index) {
            List<EditText> found = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), found);
            return found.get(index);
        }

        /**
         * Depth-first and in child order, so index 0 is the first field in the layout. An EditText
         * is added without looking inside it.
         */
        static void collect(View v, List<EditText> found) {
            if (v instanceof EditText) {
                found.add((EditText) v);
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    collect(((android.view.ViewGroup) v).getChildAt(i), found);
                }
            }
        }
    }

    @Test
    public void usersListedAddedAndEdited() {
        standIn.login("alice001", "pass1234", "www1.agent.com");
        ChatUserAddActivity screen = Robolectric.buildActivity(ChatUserAddActivity.class).setup().get();
        ListView users = screen.findViewById(R.id.chatuserlist);
        // The two contacts arrive from the server, with bob002 in row 0.
        StandInRule.waitFor(() -> users.getAdapter().getCount() == 2);
        assertEquals("bob002", name(users, 0));

        StandInRule.assertShown(screen.findViewById(R.id.chatuseradd));
        screen.findViewById(R.id.chatuseradd).performClick();
        // The dialog is shown through a fragment transaction, so the fragment is awaited before
        // fill reads it.
        StandInRule.waitFor(() -> screen.getFragmentManager().findFragmentByTag("ChatUserAdd") != null);
        // Carol's real uid is added under the nickname 老王, which appears as row 1.
        fill(screen, "老王", String.valueOf(standIn.server.account("carol003").uid));
        StandInRule.waitFor(() -> "老王".equals(name(users, 1)));

        // an unknown uid is refused with the server's word
        screen.findViewById(R.id.chatuseradd).performClick();
        // This time the dialog itself is awaited as well, since fill calls getDialog on it
        // straight away.
        StandInRule.waitFor(() -> screen.getFragmentManager().findFragmentByTag("ChatUserAdd") != null
                && ((DialogFragment) screen.getFragmentManager().findFragmentByTag("ChatUserAdd")).getDialog() != null);
        // Uid 99999 matches no account. The server's message appears in an alert dialog and the
        // list stays at two rows.
        fill(screen, "无名", "99999");
        StandInRule.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "无此用户".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(2, users.getAdapter().getCount());

        // Tapping a row reopens the same dialog with that contact's name in the first field.
        // Saving it with bob's uid renames row 0.
        users.performItemClick(null, 0, 0);
        StandInRule.waitFor(() -> screen.getFragmentManager().findFragmentByTag("ChatUserAdd") != null);
        assertEquals("bob002", ViewFinder.edit((android.app.AlertDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("ChatUserAdd")).getDialog(), 0).getText().toString());
        fill(screen, "小鲍", String.valueOf(standIn.server.account("bob002").uid));
        StandInRule.waitFor(() -> "小鲍".equals(name(users, 0)));
    }

    @Test
    public void popupsShowItemsAndReportTheClick() {
        ChatPopupMenu chatMenu = new ChatPopupMenu();
        List<ChatJson.PapItems> items = new ArrayList<>();
        ChatJson.PapItems bob = new ChatJson.PapItems();
        bob.id = "7";
        bob.name = "bob002";
        bob.uid = "2";
        items.add(bob);
        chatMenu.addItems(items);
        // One shared array records the position from both menus' listeners: -1 at first, then 0,
        // then 1.
        int[] clicked = {-1};
        chatMenu.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        View anchor = new View(RuntimeEnvironment.getApplication());
        chatMenu.showAt(anchor);
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = shown.getContentView().findViewById(R.id.chatpoplistView);
        assertEquals("bob002", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals(0, clicked[0]);

        PopupMenu menu = new PopupMenu(RuntimeEnvironment.getApplication(), 1);
        menu.addItems(new String[]{"甲", "乙"});
        menu.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        menu.showAt(anchor);
        // The popup root's layout params show where it was placed: centred gravity with zero x and
        // y offsets.
        android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().getRootView().getLayoutParams();
        // at the centre of the screen
        assertEquals(android.view.Gravity.CENTER, at.gravity);
        assertEquals(0, at.x);
        assertEquals(0, at.y);
        ListView plain = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.poplistView);
        assertEquals(2, plain.getAdapter().getCount());
        plain.performItemClick(null, 1, 1);
        assertEquals(1, clicked[0]);
    }

    /** Long-presses the first conversation and returns the nickname dialog it opens (a new one, not shown). */
    private android.app.AlertDialog longPressFirstUser(android.app.Activity chats, ListView users, android.app.Dialog shown) {
        // Calls the long-click listener directly, passing a freshly built row 0 view.
        users.getOnItemLongClickListener().onItemLongClick(users, users.getAdapter().getView(0, null, users), 0, 0);
        // The wait requires a dialog other than shown, so a dialog left by the previous long press
        // is never returned. On the first call, shown is null.
        StandInRule.waitFor(() -> chats.getFragmentManager().findFragmentByTag("ChatEditName") != null
                && ((DialogFragment) chats.getFragmentManager().findFragmentByTag("ChatEditName")).getDialog() != shown);
        return (android.app.AlertDialog) ((DialogFragment) chats.getFragmentManager().findFragmentByTag("ChatEditName")).getDialog();
    }

    @Test
    public void nicknameSetAndRestoredFromTheConversationList() {
        standIn.login("alice001", "pass1234", "www1.agent.com");
        com.caldatec.CgChat.ChatActivity chats = Robolectric.buildActivity(com.caldatec.CgChat.ChatActivity.class).setup().get();
        ListView users = chats.findViewById(R.id.chatuserlist);
        StandInRule.waitFor(() -> users.getAdapter().getCount() == 2);
        // Without a nickname, the long-press dialog is titled for setting one.
        android.app.AlertDialog edit = longPressFirstUser(chats, users, null);
        assertEquals("设置昵称", ((TextView) edit.findViewById(R.id.chatusername)).getText().toString());
        ((EditText) edit.findViewById(R.id.chat_edit_name)).setText("小鲍");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(() -> "小鲍".equals(name(users, 0)));

        // Once a nickname is set, the next long press shows the account name in the field and
        // offers the restore button instead.
        android.app.AlertDialog restore = longPressFirstUser(chats, users, edit);
        assertEquals("bob002", ((EditText) restore.findViewById(R.id.chat_edit_name)).getText().toString());
        assertEquals("还原账号", restore.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        restore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.waitFor(() -> "bob002".equals(name(users, 0)));

        // restored: the next long press offers a new nickname again
        android.app.AlertDialog again = longPressFirstUser(chats, users, restore);
        assertEquals("设置昵称", ((TextView) again.findViewById(R.id.chatusername)).getText().toString());
    }
}
