/*
 * Fills the database through FirebaseDatabaseHelper before the app starts, then opens the admin
 * dialog with a long press on page 0's link. The first test checks the chat list row by row:
 * message count, background colour and the formatted date of the newest message. The second test
 * opens one chat, removes one message and then whole chats. Each time it reads the database back
 * and checks that both the chat's list and the chat list have been reloaded.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import hu.dalnelio.development.secretchat.activity.MainActivity;
import hu.dalnelio.development.secretchat.model.AdminItem;
import hu.dalnelio.development.secretchat.model.Message;

import org.junit.Test;

import java.util.Map;

/**
 * The admin's list of chats and one chat.
 */
public class AdminTest extends AppTest {

    /**
     * Fixed start time, so message i gets id msg_(BASE + i) and date BASE + i; three messages end
     * at BASE + 2.
     */
    private static final long BASE = 1_700_000_000_000L;

    /**
     * Stores count messages from one user to another, with ids and dates from BASE on.
     */
    private static void storeChat(String from, String to, int count) {
        for (int i = 0; i < count; i++) {
            Message message = new Message("msg_" + (BASE + i));
            message.setFrom(from);
            message.setTo(to);
            message.setContent("message " + i);
            message.setDate(BASE + i);
            // setMessageSeen is the only write used here; each call stores one message in the chat
            // of from and to.
            db().setMessageSeen(from, to, message);
        }
    }

    private View openAdmin(MainActivity activity) {
        // A long press on the link opens the dialog tagged "admin".
        page(activity, 0).findViewById(R.id.link).performLongClick();
        idle();
        return dialog(activity, "admin").getView();
    }

    /**
     * Searches by name, so the checks hold whatever order the list uses; returns null when no row
     * matches.
     */
    private static View rowOf(RecyclerView list, String chat) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.name).equals(chat)) {
                return row(list, i);
            }
        }
        return null;
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void adminListsEveryChatWithCountDateAndColour() throws Exception {
        storeChat("a", "b", 101);
        storeChat("c", "debug_1", 2);
        storeChat("d", "e", 3);
        MainActivity activity = startMain();

        View admin = openAdmin(activity);
        RecyclerView list = admin.findViewById(R.id.recycler_view);
        // One row per stored chat, three here.
        assertEquals("3", text(admin, R.id.counter));
        // The expected date is the newest message's: 101 messages from BASE end at BASE + 100.
        Object[][] expected = {
                {Util.getChanel("a", "b"), "101", R.color.purple, BASE + 100},
                {Util.getChanel("c", "debug_1"), "2", R.color.white, BASE + 1},
                {Util.getChanel("d", "e"), "3", R.color.purple_transparent, BASE + 2}};
        for (Object[] chat : expected) {
            View row = rowOf(list, (String) chat[0]);
            assertEquals(chat[1], text(row, R.id.counter));
            assertEquals(color((Integer) chat[2]), ((ColorDrawable) row.getBackground()).getColor());
            // The expected text comes from AdminItem itself, so the test follows its format rather
            // than a fixed string.
            AdminItem item = new AdminItem((String) chat[0]);
            item.setDate((Long) chat[3]);
            assertEquals(item.getFormattedDate(), text(row, R.id.date));
        }

        rowOf(list, Util.getChanel("d", "e")).performClick();
        idle();
        assertEquals(Util.getChanel("d", "e"), text(dialog(activity, "admin_chat").getView(), R.id.name));
    }

    @Test
    public void adminDeletesMessageThenWholeChat() throws Exception {
        storeChat("d", "e", 3);
        storeChat("a", "b", 1);
        String chat = Util.getChanel("d", "e");
        MainActivity activity = startMain();
        RecyclerView chats = openAdmin(activity).findViewById(R.id.recycler_view);
        rowOf(chats, chat).performClick();
        idle();
        View adminChat = dialog(activity, "admin_chat").getView();
        RecyclerView list = adminChat.findViewById(R.id.recycler_view);

        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("msg_" + (BASE + i), text(row(list, i), R.id.id));
            assertEquals("d", text(row(list, i), R.id.from));
            assertEquals("message " + i, text(row(list, i), R.id.content));
        }

        // Removing the middle row leaves messages 0 and 2, so row 1 now shows "message 2".
        row(list, 1).performClick();
        idle();
        assertEquals(2, ((Map<?, ?>) read("messages/" + chat)).size());
        assertNull(((Map<?, ?>) read("messages/" + chat)).get("msg_" + (BASE + 1)));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("message 2", text(row(list, 1), R.id.content));
        // The chat list was reloaded as well, so its counter drops from 3 to 2.
        assertEquals("2", text(rowOf(chats, chat), R.id.counter));

        adminChat.findViewById(R.id.delete_button).performClick();
        idle();
        assertNull(read("messages/" + chat));
        // Deleting the chat also dismisses its dialog and leaves one chat in the list.
        assertNull(dialog(activity, "admin_chat"));
        assertEquals(1, chats.getAdapter().getItemCount());
        assertNull(rowOf(chats, chat));

        // Deleting the last chat empties the list.
        rowOf(chats, Util.getChanel("a", "b")).performClick();
        idle();
        dialog(activity, "admin_chat").getView().findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals(0, chats.getAdapter().getItemCount());
    }
}
