/*
 * Exercises partner handling on the partners page (pager page 0) and the messages list: sharing
 * the own ID, adding a partner by ID and name, incoming partner requests with accept and ignore,
 * removing a partner, and the listeners across pause, resume and a configuration change. Requests
 * are written through db().sendRequest and read back under "requests/<recipient>/req_<sender>", as
 * the add test asserts. Dialog counts come from Robolectric's record of every dialog shown during
 * the test. They therefore count announcements, not dialogs that are still open.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.activity.MainActivity;
import hu.dalnelio.development.secretchat.model.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Share, add, incoming request, accept / ignore, remove, pause and resume.
 */
public class PartnersTest extends AppTest {

    private static final String B = "partner-b";

    /**
     * The requests list sits on the partners page, which is page 0 of the pager.
     */
    private RecyclerView requests(MainActivity activity) {
        return page(activity, 0).findViewById(R.id.partner_requests_list);
    }

    /**
     * Counts shown dialogs whose title exactly matches the request announcement. Dialogs with no
     * alert title view give null and are skipped. ShadowDialog also keeps dialogs that were
     * dismissed, so the result is the number of times a request was announced.
     */
    private static int requestDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (title != null && "You got a PARTNER REQUEST".equals(title.getText().toString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void shareSendsIdWithOrWithoutStoreLink() throws Exception {
        MainActivity activity = startMain();
        View partners = page(activity, 0);
        String id = user().getId();

        // Share starts a chooser whose inner ACTION_SEND intent carries the ID, a blank line and
        // the store link, while the app-URL checkbox is on by default.
        click(partners.findViewById(R.id.share_button));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share your ID", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(id + "\n\nhttps://play.google.com/store/apps/details?id=hu.dalnelio.development.secretchat",
                send.getStringExtra(Intent.EXTRA_TEXT));

        ((CheckBox) partners.findViewById(R.id.app_url_checkbox)).setChecked(false);
        // With the checkbox off, the shared text is only the bare ID.
        click(partners.findViewById(R.id.share_button));
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addPartnerStoresItShowsItAndSendsRequest() throws Exception {
        MainActivity activity = startMain();
        View partners = page(activity, 0);

        type(partners, R.id.partner_id_edit_text, B);
        type(partners, R.id.partner_name_edit_text, "Bea");
        // Insertions are recorded before the click, so the add must produce exactly one insertion,
        // at position 0.
        List<Integer> inserted = insertions(messageRows(activity));
        click(partners.findViewById(R.id.add_partner_button));

        // A successful add shows a toast, puts B's row at the top of the list and clears both
        // fields. It saves the partner and writes a request to B keyed by my ID.
        assertEquals("Partner is added.", toast());
        assertEquals(Collections.singletonList(0), inserted);
        assertEquals("", text(partners, R.id.partner_id_edit_text));
        assertEquals("", text(partners, R.id.partner_name_edit_text));
        assertEquals("Bea", user().getPartner(B).getName());
        assertEquals("Bea", text(row(messageRows(activity), 0), R.id.name));
        Map<?, ?> request = (Map<?, ?>) read("requests/" + B + "/req_" + user().getId());
        assertEquals(user().getId(), request.get("from"));
        assertEquals(B, request.get("to"));
    }

    @Test
    public void addPartnerRefusesMissingOrWrongInputInOrder() throws Exception {
        storePartner(B, "Bea");
        MainActivity activity = startMain();
        View partners = page(activity, 0);

        // Both fields are empty here, so the click fails on the missing ID first, even though the
        // name is missing too; each click reports only the first failing check.
        type(partners, R.id.partner_name_edit_text, "");
        click(partners.findViewById(R.id.add_partner_button));
        assertEquals("Partner ID is missing!", toast());

        // An ID that is already stored is refused before the name is looked at.
        type(partners, R.id.partner_id_edit_text, B);
        click(partners.findViewById(R.id.add_partner_button));
        assertEquals("This Partner ID is already added!", toast());

        // My own ID is refused as "Wrong ID".
        type(partners, R.id.partner_id_edit_text, user().getId());
        click(partners.findViewById(R.id.add_partner_button));
        assertEquals("Wrong ID", toast());

        type(partners, R.id.partner_id_edit_text, "partner-c");
        click(partners.findViewById(R.id.add_partner_button));
        assertEquals("Partner name is missing!", toast());
        // A refused add keeps the typed ID, stores no partner beyond B and writes no request for
        // partner-c.
        assertEquals("partner-c", text(partners, R.id.partner_id_edit_text));
        assertEquals(1, user().getPartnerList().size());
        assertNull(read("requests/partner-c"));
    }

    @Test
    public void incomingRequestIsListedAndAnnouncedOnce() throws Exception {
        MainActivity activity = startMain();
        // A request from B to me that arrives while the activity runs is listed by B's ID and
        // announced by exactly one dialog.
        db().sendRequest(new Request(B, user().getId()));
        idle();

        assertEquals(B, text(row(requests(activity), 0), R.id.name));
        assertEquals(1, requestDialogs());
        // The pager is moved to page 1 first, so the positive button's effect is visible: it
        // brings back the partners page, 0.
        pager(activity).setCurrentItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void requestWaitingAtStartIsListedAndAnnouncedOnce() throws Exception {
        // A request written before start is picked up at startup, listed once and announced once.
        db().sendRequest(new Request(B, user().getId()));
        MainActivity activity = startMain();

        assertEquals(1, requests(activity).getAdapter().getItemCount());
        assertEquals(B, text(row(requests(activity), 0), R.id.name));
        assertEquals(1, requestDialogs());
        // Ignoring the only request empties the list and removes my whole requests node.
        click(row(requests(activity), 0).findViewById(R.id.ignore));
        assertEquals(0, requests(activity).getAdapter().getItemCount());
        assertNull(read("requests/" + user().getId()));
    }

    @Test
    public void turningThePhoneKeepsTheActivityAndItsListeners() throws Exception {
        MainActivity activity = startMain();
        // Copies the current configuration and switches only its orientation to landscape.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();

        // The same activity instance survives the change, and its request listener still lists the
        // new request and announces it exactly once.
        assertSame(activity, controller.get());
        db().sendRequest(new Request(B, user().getId()));
        idle();
        assertEquals(B, text(row(requests(activity), 0), R.id.name));
        assertEquals(1, requestDialogs());
    }

    @Test
    public void requestFromAddedPartnerIsDeleted() throws Exception {
        // A request from a partner who is already stored is deleted from the database and is never
        // listed or announced.
        storePartner(B, "Bea");
        MainActivity activity = startMain();
        db().sendRequest(new Request(B, user().getId()));
        idle();

        assertNull(read("requests/" + user().getId()));
        assertEquals(0, requests(activity).getAdapter().getItemCount());
        assertEquals(0, requestDialogs());
    }

    @Test
    public void acceptAsksNameThenAddsPartnerWithoutRequestBack() throws Exception {
        db().sendRequest(new Request(B, "not-yet"));
        MainActivity activity = startMain();
        db().sendRequest(new Request(B, user().getId()));
        idle();

        // Accept opens the "partner" dialog with B's ID filled in. The name is still required, so
        // the first click only shows a toast and stores nothing.
        click(row(requests(activity), 0).findViewById(R.id.accept));
        View partnerDialog = dialog(activity, "partner").getView();
        assertEquals(B, text(partnerDialog, R.id.partner_id));
        click(partnerDialog.findViewById(R.id.add_partner_button));
        assertEquals("Partner name is missing!", toast());
        assertNull(user().getPartner(B));

        type(partnerDialog, R.id.partner_name_edit_text, "Bea");
        // With a name, the partner is saved, the dialog closes and my request is deleted. B's row
        // appears in the messages list, and no request is sent back, so requests/B stays empty.
        click(partnerDialog.findViewById(R.id.add_partner_button));
        assertEquals("Bea", user().getPartner(B).getName());
        assertNull(dialog(activity, "partner"));
        assertEquals(0, requests(activity).getAdapter().getItemCount());
        assertNull(read("requests/" + user().getId()));
        assertNull(read("requests/" + B));
        assertEquals("Bea", text(row(messageRows(activity), 0), R.id.name));
    }

    @Test
    public void ignoreDropsRequest() throws Exception {
        MainActivity activity = startMain();
        db().sendRequest(new Request(B, user().getId()));
        idle();

        // Ignoring removes the request from the list and the database and adds no partner.
        click(row(requests(activity), 0).findViewById(R.id.ignore));
        assertEquals(0, requests(activity).getAdapter().getItemCount());
        assertNull(read("requests/" + user().getId()));
        assertNull(user().getPartner(B));
    }

    @Test
    public void removePartnerAfterConfirmation() throws Exception {
        storePartner(B, "Bea");
        storePartner("partner-c", "Cecil");
        MainActivity activity = startMain();
        RecyclerView rows = messageRows(activity);

        // A long press asks for confirmation; the negative button keeps both partners.
        row(rows, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, rows.getAdapter().getItemCount());

        row(rows, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Partner is removed.", toast());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Cecil", text(row(rows, 0), R.id.name));
        assertNull(user().getPartner(B));

        // Its listener is gone: B's message reaches nobody.
        db().sendMessage(B, user().getId(), "still there?");
        idle();
        // Cecil's row keeps empty content, so the message was not shown against the remaining
        // partner either.
        assertEquals("Cecil", text(row(rows, 0), R.id.name));
        assertEquals("", text(row(rows, 0), R.id.content));
    }

    @Test
    public void pauseAndResumeKeepOneListenerEach() throws Exception {
        storePartner(B, "Bea");
        db().sendRequest(new Request("partner-c", "unknown"));
        MainActivity activity = startMain();
        db().sendRequest(new Request("partner-c", user().getId()));
        idle();
        // Only the request addressed to me counts: one announcement and one list entry.
        assertEquals(1, requestDialogs());
        assertEquals(1, requests(activity).getAdapter().getItemCount());

        // While paused, a new message does not reach the list; the row updates only after resume.
        controller.pause();
        later();
        db().sendMessage(B, user().getId(), "while away");
        idle();
        assertEquals("", text(row(messageRows(activity), 0), R.id.content));

        controller.resume();
        idle();
        assertEquals("while away", text(row(messageRows(activity), 0), R.id.content));
        // Resume announces the still pending request again, for two announcements in total, yet
        // the list still holds a single entry.
        assertEquals(1, requests(activity).getAdapter().getItemCount());
        assertEquals(2, requestDialogs());

        // A chat opened after resume gets B's next message once: two items in total, the earlier
        // message plus "again", with no duplicate.
        row(messageRows(activity), 0).performClick();
        idle();
        RecyclerView chat = dialog(activity, "chat").getView().findViewById(R.id.list);
        later();
        db().sendMessage(B, user().getId(), "again");
        idle();
        assertEquals(2, chat.getAdapter().getItemCount());
        assertNotNull(row(chat, 1));
        assertEquals("again", text(row(chat, 1), R.id.content));
    }
}
