/*
 * Checks the main activity's first start: the user id is a canonical UUID, the pager opens at item
 * 1, the three tabs carry their labels and the banner container holds an ad view; after singletons
 * are dropped and the application's onCreate runs again, the same id is read back.
 */
package hu.dalnelio.development.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import hu.dalnelio.development.secretchat.activity.MainActivity;

import org.junit.Test;

import java.util.UUID;

/**
 * The first start.
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartStoresUserAndOpensMessagesPage() throws Exception {
        MainActivity activity = startMain();

        String id = user().getId();
        // A UUID string only survives parsing and printing back unchanged in its canonical
        // lower-case, hyphenated form, so this checks the id's format as well as its presence.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("PARTNERS", text(activity.getWindow().getDecorView(), R.id.partners_tab));
        assertEquals("MESSAGES", text(activity.getWindow().getDecorView(), R.id.messages_tab));
        assertEquals("SETTINGS", text(activity.getWindow().getDecorView(), R.id.settings_tab));
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        System.out.println("Started " + activity.getClass().getSimpleName() + " on page "
                + pager(activity).getCurrentItem() + " for user " + id);

        // A later start of the process keeps the stored user.
        dropSingletons();
        ((SecretChatApplication) app).onCreate();
        assertEquals(id, user().getId());
    }
}
