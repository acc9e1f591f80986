/*
 * Drives the messages list and the chat dialog of MainActivity against the test database that
 * AppTest provides. Messages are written through db() as either side, and the tests then check
 * rows, colours and the stored maps. Each test stores partners first, then starts the activity,
 * then writes messages and calls idle() before asserting, so that pending work has run. readAs
 * replays a conversation from the partner's side through the app's own message listener, which
 * lets a test check what the other phone would see. Stored message keys are "msg_" followed by the
 * send time, as the key assertions below show.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import hu.dalnelio.development.secretchat.activity.MainActivity;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.model.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The messages list and the chat.
 */
public class MessagesTest extends AppTest {

    /**
     * Partner ID used by every UI test here; the other party's ID always comes from
     * user().getId().
     */
    private static final String B = "partner-b";

    /**
     * Reads the solid colour of a row's background. The cast throws ClassCastException if the
     * background is not a ColorDrawable, so the highlight checks only work while rows are painted
     * with a plain colour.
     */
    private int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * Resolves a colour resource against the application context into an int, so it can be
     * compared with background().
     */
    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    /**
     * What partner B's app hears of the conversation with me, through the app's own listener.
     */
    private static List<Message> readAs(String me, String partner) {
        // Only additions are collected. onMessageChanged is left empty, so later updates to a
        // message never add a second entry to the list.
        final List<Message> messages = new ArrayList<>();
        db().readMessages(me, partner, new FirebaseDatabaseHelper.MessageListener() {
            @Override
            public void onMessageAdded(Message message) {
                messages.add(message);
            }

            @Override
            public void onMessageChanged(Message message) {
            }
        });
        // idle() runs before returning, so messages delivered by pending work are already in the
        // list.
        idle();
        return messages;
    }

    @Test
    public void messagesListShowsLastMessageAndHighlightsUnread() throws Exception {
        storePartner(B, "Bea");
        storePartner("partner-c", "Cecil");
        MainActivity activity = startMain();
        RecyclerView rows = messageRows(activity);
        String a = user().getId();

        // A message from B to me makes B's row show B's name as sender and paint it solid purple,
        // which marks it unread.
        db().sendMessage(B, a, "hello");
        idle();
        View row = row(rows, 0);
        assertEquals("Bea", text(row, R.id.name));
        assertEquals("Bea", text(row, R.id.from));
        assertEquals("hello", text(row, R.id.content));
        // The date must look like a four-digit year, then two-digit month and day each followed by
        // a dot, a space and two-digit hours, minutes and seconds joined by colons.
        assertTrue(text(row, R.id.date).matches("\\d{4}\\.\\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(color(R.color.purple), background(row));
        assertEquals("Cecil", text(row(rows, 1), R.id.name));
        // A partner with no messages shows empty content and the transparent background, the same
        // colour as a read conversation.
        assertEquals("", text(row(rows, 1), R.id.content));
        assertEquals(color(R.color.purple_transparent), background(row(rows, 1)));

        later();
        // After my reply the row names "You" as sender and loses the unread highlight, because the
        // last message is now mine.
        db().sendMessage(a, B, "hi Bea");
        idle();
        row = row(rows, 0);
        assertEquals("You", text(row, R.id.from));
        assertEquals("hi Bea", text(row, R.id.content));
        assertEquals(color(R.color.purple_transparent), background(row));
    }

    @Test
    public void chatShowsConversationSendsAndMarksPartnerMessagesSeen() throws Exception {
        storePartner(B, "Bea");
        String a = user().getId();
        // Senders alternate B, me, B, so both the display order and the seen flags can be told
        // apart per message.
        db().sendMessage(B, a, "first");
        later();
        db().sendMessage(a, B, "second");
        later();
        db().sendMessage(B, a, "third");
        MainActivity activity = startMain();

        // Opening row 0 shows the "chat" dialog with B's name and all three messages, oldest
        // first.
        click(row(messageRows(activity), 0));
        View chat = dialog(activity, "chat").getView();
        RecyclerView list = chat.findViewById(R.id.list);
        assertEquals("Bea", text(chat, R.id.name));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("first", text(row(list, 0), R.id.content));
        assertEquals("second", text(row(list, 1), R.id.content));
        assertEquals("third", text(row(list, 2), R.id.content));
        for (Message message : readAs(B, a)) {
            assertEquals(message.getFrom().equals(B), message.isSeen());
        }
        // Marking B's messages seen also clears the unread highlight on the list row.
        assertEquals(color(R.color.purple_transparent), background(row(messageRows(activity), 0)));

        // Sending with an empty text field writes nothing, so the channel still holds three
        // entries.
        click(chat.findViewById(R.id.send_button));
        Map<?, ?> stored = (Map<?, ?>) read("messages/" + Util.getChanel(a, B));
        assertEquals(3, stored.size());

        later();
        type(chat, R.id.message_edit_text, "fourth");
        click(chat.findViewById(R.id.send_button));
        assertEquals("", text(chat, R.id.message_edit_text));
        Map<String, ?> now = (Map<String, ?>) read("messages/" + Util.getChanel(a, B));
        assertEquals(4, now.size());
        // Removing the keys that existed before leaves exactly the one new message, whatever order
        // the map iterates in.
        now.keySet().removeAll(stored.keySet());
        String key = now.keySet().iterator().next();
        Map<?, ?> fourth = (Map<?, ?>) now.get(key);
        // The key is "msg_" followed by the stored date, so two messages with the same date would
        // share one key.
        assertEquals(key, "msg_" + fourth.get("date"));
        assertEquals(a, fourth.get("from"));
        assertEquals(B, fourth.get("to"));
        assertEquals("fourth", fourth.get("content"));
        // A new message is stored unseen; the field is cleared, the chat shows it at index 3 and
        // the list row credits "You".
        assertEquals(false, fourth.get("seen"));
        assertEquals("fourth", text(row(list, 3), R.id.content));
        assertEquals("You", text(row(messageRows(activity), 0), R.id.from));

        later();
        // Insertion positions are recorded before B's next message. With four rows already shown,
        // the only allowed insertion is one row at position 4, not a full reload.
        List<Integer> inserted = insertions(list);
        db().sendMessage(B, a, "fifth");
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Collections.singletonList(4), inserted);
        assertEquals("fifth", text(row(list, 4), R.id.content));
    }

    @Test
    public void screenRecreatedByTheSystemStillListsAndOpensChats() throws Exception {
        storePartner(B, "Bea");
        startMain();
        // recreate() replaces the activity instance, so the new one is fetched from the
        // controller; its listeners must still fill the list and open the chat.
        controller.recreate();
        idle();
        MainActivity activity = (MainActivity) controller.get();

        db().sendMessage(B, user().getId(), "hello");
        idle();
        View row = row(messageRows(activity), 0);
        assertEquals("hello", text(row, R.id.content));
        click(row);
        assertEquals("Bea", text(dialog(activity, "chat").getView(), R.id.name));
    }

    @Test
    public void seenShowsOnlyUnderLastOwnMessageAndTapTogglesDate() throws Exception {
        storePartner(B, "Bea");
        String a = user().getId();
        db().sendMessage(a, B, "one");
        later();
        db().sendMessage(a, B, "two");
        MainActivity activity = startMain();
        click(row(messageRows(activity), 0));
        RecyclerView list = dialog(activity, "chat").getView().findViewById(R.id.list);

        // B opens the chat and marks both messages seen.
        for (Message message : readAs(B, a)) {
            message.setSeen(true);
            db().setMessageSeen(B, a, message);
        }
        idle();
        // Only the last of my messages, row 1, shows the seen label; row 0 hides it even though it
        // is seen as well.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.seen).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.seen).getVisibility());

        // A message's date stays hidden until its content is tapped, and a second tap hides it
        // again.
        View date = row(list, 0).findViewById(R.id.date);
        assertEquals(View.GONE, date.getVisibility());
        click(row(list, 0).findViewById(R.id.content));
        assertEquals(View.VISIBLE, date.getVisibility());
        click(row(list, 0).findViewById(R.id.content));
        assertEquals(View.GONE, date.getVisibility());
    }

    @Test
    public void bothPartnersShareOneChannelAndReadBackTheMessage() {
        // The channel name does not depend on argument order, so both partners share one node, but
        // it differs for each pair.
        assertEquals(Util.getChanel("a", "b"), Util.getChanel("b", "a"));
        assertNotEquals(Util.getChanel("a", "b"), Util.getChanel("a", "c"));

        // The date is taken at send time, so it must fall between the two clock readings; the ID
        // repeats that date after "msg_".
        long before = System.currentTimeMillis();
        db().sendMessage("a", "b", "hello");
        Message message = readAs("b", "a").get(0);
        assertTrue(message.getDate() >= before && message.getDate() <= System.currentTimeMillis());
        assertEquals("msg_" + message.getDate(), message.getId());
        assertEquals("a", message.getFrom());
        assertEquals("b", message.getTo());
        assertEquals("hello", message.getContent());
        assertEquals(false, message.isSeen());
    }
}
