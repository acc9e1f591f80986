/*
 * Checks screens outside the chat: the six-page tutorial shown on first start and from the help
 * button, the three tabs that drive the pager, and the settings and ad links that start intents.
 * Started intents are taken one at a time from Robolectric's record of started activities, so each
 * click is followed by its own read.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import hu.dalnelio.development.secretchat.activity.MainActivity;

import org.junit.Test;

/**
 * Tutorial, tabs and links.
 */
public class ScreensTest extends AppTest {

    @Test
    public void tutorialPagesThroughAndIsSeenOnce() throws Exception {
        MainActivity activity = start();
        View tutorial = dialog(activity, "tutorial").getView();
        // Page 1 shows "1/6", keeps the left arrow invisible but still laid out, and offers SKIP.
        assertEquals("1/6", text(tutorial, R.id.counter));
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.nav_left).getVisibility());
        assertEquals("SKIP", text(tutorial, R.id.button));
        assertEquals(activity.getString(R.string.tutorial_title_1), text(tutorial, R.id.title));

        // Steps right through pages 2 to 6; the left arrow is visible on each of them.
        for (int page = 2; page <= 6; page++) {
            click(tutorial.findViewById(R.id.nav_right));
            assertEquals(page + "/6", text(tutorial, R.id.counter));
            assertEquals(View.VISIBLE, tutorial.findViewById(R.id.nav_left).getVisibility());
        }
        // The last page hides the right arrow and turns the button into OK; one step back turns it
        // into SKIP again.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.nav_right).getVisibility());
        assertEquals("OK", text(tutorial, R.id.button));
        click(tutorial.findViewById(R.id.nav_left));
        assertEquals("SKIP", text(tutorial, R.id.button));

        // The button dismisses the tutorial and records it as seen, so a later start does not show
        // it again.
        click(tutorial.findViewById(R.id.button));
        assertNull(dialog(activity, "tutorial"));
        assertTrue(prefs().isTutorialSeen());

        // Tears the activity down fully before starting a new one, so the seen flag must come from
        // preferences.
        controller.pause().stop().destroy();
        activity = start();
        assertNull(dialog(activity, "tutorial"));
        // The help button on the messages page reopens the tutorial as a child of that page's
        // fragment. It is therefore looked up through the fragment's child manager, which is
        // fetched from the pager's adapter for position 1.
        click(page(activity, 1).findViewById(R.id.help_button));
        Fragment messages = (Fragment) pager(activity).getAdapter().instantiateItem(pager(activity), 1);
        assertTrue(((DialogFragment) messages.getChildFragmentManager().findFragmentByTag("tutorial")).getDialog().isShowing());
    }

    @Test
    public void tabsSwitchPagesAndMarkTheSelectedOne() throws Exception {
        MainActivity activity = startMain();
        int[] tabs = {R.id.partners_tab, R.id.messages_tab, R.id.settings_tab};
        // The order 0, 2, 1 moves the selection in both directions. Each click must show the
        // matching page and mark exactly that one tab as selected.
        for (int selected : new int[]{0, 2, 1}) {
            click(activity.findViewById(tabs[selected]));
            assertEquals(selected, pager(activity).getCurrentItem());
            for (int tab = 0; tab < tabs.length; tab++) {
                assertEquals(tab == selected, activity.findViewById(tabs[tab]).isSelected());
            }
        }
    }

    @Test
    public void linksStartTheirIntents() throws Exception {
        MainActivity activity = startMain();
        View settings = page(activity, 2);
        // The settings page shows the app version text.
        assertEquals("Version: 1.5", text(settings, R.id.version));

        // Rate opens the store page; share sends text ending in the package ID; info opens the web
        // site; apps opens a store link; email starts an ACTION_SENDTO mailto to the developer
        // address.
        click(settings.findViewById(R.id.rate));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=hu.dalnelio.development.secretchat"),
                shadowOf(activity).getNextStartedActivity().getData());
        click(settings.findViewById(R.id.share));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=hu.dalnelio.development.secretchat"));
        click(settings.findViewById(R.id.info));
        assertEquals(Uri.parse(activity.getString(R.string.web_site_url)), shadowOf(activity).getNextStartedActivity().getData());
        click(settings.findViewById(R.id.apps));
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertTrue(apps.getDataString().startsWith("https://play.google.com/store/"));
        click(settings.findViewById(R.id.email));
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + activity.getString(R.string.developer_email), email.getDataString());

        // The ad image on the partners page (0) and on the settings page (2) each opens a link
        // containing "Bubbles".
        for (int page : new int[]{0, 2}) {
            click(page(activity, page).findViewById(R.id.bubbles_ad_img));
            Intent bubbles = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, bubbles.getAction());
            assertTrue(bubbles.getDataString().contains("Bubbles"));
        }
        // None of the links closes the main screen.
        assertFalse(activity.isFinishing());
    }
}
