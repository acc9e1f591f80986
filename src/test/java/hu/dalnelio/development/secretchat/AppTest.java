package hu.dalnelio.development.secretchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import hu.dalnelio.development.secretchat.activity.MainActivity;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.db.PreferencesHelper;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.User;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its users do: MainActivity started from the manifest's launcher entry, after
 * SecretChatApplication, with the database stand-in as the server. The app's singletons outlive
 * one test's Application, so each test drops them when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context app = RuntimeEnvironment.getApplication();
    protected ActivityController<? extends Activity> controller;

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{PreferencesHelper.class, FirebaseDatabaseHelper.class, FirebaseDatabase.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected MainActivity start() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(activity, launcher).setup();
        idle();
        return (MainActivity) controller.get();
    }

    /**
     * Starts with the tutorial already seen, so it does not cover the main screen.
     */
    protected MainActivity startMain() throws ClassNotFoundException {
        prefs().saveTutorialSeen(true);
        return start();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the wall clock move on, so the next message gets an id of its own.
     */
    protected static void later() throws InterruptedException {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.sleep(1);
        }
        idle();
    }

    /**
     * Stores a partner the user added on an earlier run.
     */
    protected Partner storePartner(String id, String name) {
        Partner partner = new Partner();
        partner.setId(id);
        partner.setName(name);
        prefs().savePartner(partner);
        return partner;
    }

    protected PreferencesHelper prefs() {
        return PreferencesHelper.getInstance(app);
    }

    protected User user() {
        return prefs().getUser();
    }

    protected static FirebaseDatabaseHelper db() {
        return FirebaseDatabaseHelper.getInstance();
    }

    /**
     * What the database holds at secret_chat/path, as a client reads it.
     */
    protected static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("secret_chat").child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    /**
     * The page's view, after the pager shows it.
     */
    protected static View page(MainActivity activity, int position) {
        pager(activity).setCurrentItem(position, false);
        idle();
        Fragment fragment = (Fragment) pager(activity).getAdapter().instantiateItem(pager(activity), position);
        return fragment.getView();
    }

    /**
     * The rows of the Messages page, one per partner.
     */
    protected static RecyclerView messageRows(MainActivity activity) {
        return page(activity, 1).findViewById(R.id.list);
    }

    protected static DialogFragment dialog(MainActivity activity, String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The list's row at position, laid out as the user sees it.
     */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The positions that the list's adapter reports as inserted from now on.
     */
    protected static List<Integer> insertions(RecyclerView list) {
        final List<Integer> positions = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                positions.add(positionStart);
            }
        });
        return positions;
    }
}
