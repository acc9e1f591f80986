/*
 * Runs the main screen once the PIN check passes. init loads the stored user, builds a three-page
 * pager (partners, messages, settings), checks for a newer version and subscribes to Firebase for
 * each partner's messages and for incoming partner requests. Message events flow into mMessages,
 * the messages fragment and any open chat dialog for that partner. onPause drops both
 * subscriptions and onResume restores them, but only after authentication. The PartnersListener
 * callbacks keep the user, the stored preferences, mMessages, the fragment and the per-partner
 * subscription in step when partners are added, removed or selected.
 */
package hu.dalnelio.development.secretchat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;

import hu.dalnelio.development.secretchat.PinUtil;
import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.Util;
import hu.dalnelio.development.secretchat.db.FirebaseDatabaseHelper;
import hu.dalnelio.development.secretchat.db.PreferencesHelper;
import hu.dalnelio.development.secretchat.dialog.ChatDialog;
import hu.dalnelio.development.secretchat.dialog.TutorialDialog;
import hu.dalnelio.development.secretchat.fragment.MessagesFragment;
import hu.dalnelio.development.secretchat.fragment.PartnersFragment;
import hu.dalnelio.development.secretchat.fragment.SettingsFragment;
import hu.dalnelio.development.secretchat.listener.PartnersListener;
import hu.dalnelio.development.secretchat.model.Message;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.Request;
import hu.dalnelio.development.secretchat.model.User;
import hu.dalnelio.development.secretchat.util.AdMobUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PartnersListener {

    private User mUser;
    /**
     * Maps each partner to (message id to message) in insertion order; a changed message put again
     * under its id keeps its first place. The same map is handed to MessagesFragment and
     * ChatDialog.
     */
    private LinkedHashMap<Partner, LinkedHashMap<String, Message>> mMessages;
    private MessagesFragment mMessagesFragment;
    private PartnersFragment mPartnersFragment;
    private ChatDialog mChatDialog;
    private ChildEventListener mPartnerRequestEventListener;
    /**
     * Holds one message listener per partner; null means unsubscribed, which is what onResume
     * tests to decide whether to subscribe again.
     */
    private HashMap<Partner, ChildEventListener> mEventListeners;

    private ViewPager mViewPager;

    /**
     * Only set in init, so nothing subscribes on resume while the PIN dialog is still open or
     * after a failed check.
     */
    private boolean mIsAuthenticated;
    /**
     * Set just before the app is enabled from the new-version dialog, so the onPause caused by
     * leaving for the store skips the disable step; cleared on the next resume.
     */
    private boolean mSkipDisable;

    private Dialog mNewVersionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments get their state from init and not from a saved bundle, so none is
        // restored from one.
        super.onCreate(null);

        // Without a saved PIN the listener fires inside this call, so init runs during onCreate; a
        // wrong PIN or a cancel closes the activity.
        PinUtil.doWithPinCheck(this, new PinUtil.PinListener() {
            @Override
            public void onPinEntered(boolean ok) {
                if (ok) {
                    init();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // init has subscribed already when the PIN check passed during onCreate.
        if (mIsAuthenticated && mEventListeners == null) {
            // Repeats the version check after every pause; showNewVersionDialog guards against
            // showing the dialog twice.
            checkNewVersion();
            registerForPartnerMessages();
            registerForPartnerRequests();
        }

        if (mSkipDisable) {
            mSkipDisable = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterFromPartnerMessages();
        unregisterFromPartnerRequests();

        // The stored enabled flag decides; mSkipDisable overrides it for the one pause that
        // follows the update button.
        if (!mSkipDisable && !PreferencesHelper.getInstance(this).isAppEnabled()) {
            Util.setApplicationEnabled(this, false);
        }
    }

    private void init() {
        if (!PreferencesHelper.getInstance(this).isTutorialSeen()) {
            TutorialDialog.getInstance().show(getSupportFragmentManager(), "tutorial");
        }

        mIsAuthenticated = true;

        mUser = PreferencesHelper.getInstance(this).getUser();
        mMessages = new LinkedHashMap<>();

        // Each partner gets an empty message map before any listener is attached, because
        // onMessageChanged and showChatDialog use the partner's entry without a null check.
        for (Partner partner : mUser.getPartnerList()) {
            mMessages.put(partner, new LinkedHashMap<String, Message>());
        }

        setContentView(R.layout.activity_main);

        AdMobUtil.addBanner(this, findViewById(R.id.banner_container), getString(R.string.banner_main));

        // The pager needs mUser and mMessages filled in first, since the fragments are created
        // with them.
        initViewPager();

        checkNewVersion();

        registerForPartnerMessages();
        registerForPartnerRequests();
    }

    private void initViewPager() {
        // Fragments are built once and getItem hands back these instances; page indexes are 0
        // partners, 1 messages and 2 settings, matching the tab clicks and onPageSelected.
        mMessagesFragment = MessagesFragment.getInstance(mUser, mMessages, this);
        mPartnersFragment = PartnersFragment.getInstance(mUser, this);
        final Fragment settingsFragment = new SettingsFragment();

        final TextView partnersTab = findViewById(R.id.partners_tab);
        final TextView messagesTab = findViewById(R.id.messages_tab);
        final TextView settingsTab = findViewById(R.id.settings_tab);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = mPartnersFragment;
                        break;
                    case 1:
                        fragment = mMessagesFragment;
                        break;
                    case 2:
                        fragment = settingsFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab is marked selected for the shown page.
                switch (position) {
                    case 0:
                        partnersTab.setSelected(true);
                        messagesTab.setSelected(false);
                        settingsTab.setSelected(false);
                        break;
                    case 1:
                        partnersTab.setSelected(false);
                        messagesTab.setSelected(true);
                        settingsTab.setSelected(false);
                        break;
                    case 2:
                        partnersTab.setSelected(false);
                        messagesTab.setSelected(false);
                        settingsTab.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        partnersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        messagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        settingsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });

        // Messages is the start page; a limit of 2 with three pages keeps every page's fragment
        // alive whichever page is shown.
        mViewPager.setCurrentItem(1);
        mViewPager.setOffscreenPageLimit(2);
    }

    private void checkNewVersion() {
        // downloadVersion decides if and when the callback runs; this method only supplies the
        // dialog to show.
        FirebaseDatabaseHelper.getInstance().downloadVersion(new Runnable() {
            @Override
            public void run() {
                showNewVersionDialog();
            }
        });
    }

    private Dialog createNewVersionDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_version);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void showNewVersionDialog() {
        // The dialog is built once and reused; its text and button are rebound on every call to
        // match the current enabled flag.
        if (mNewVersionDialog == null) {
            mNewVersionDialog = createNewVersionDialog();
        }

        TextView message = mNewVersionDialog.findViewById(R.id.message);
        TextView downloadButton = mNewVersionDialog.findViewById(R.id.download_button);

        if (PreferencesHelper.getInstance(this).isAppEnabled()) {
            message.setText(getString(R.string.new_version_msg_when_enabled));
            downloadButton.setText(getString(R.string.download_btn_when_enabled));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewVersionDialog.dismiss();
                    Util.openSecretChatOnGooglePlay(MainActivity.this);
                }
            });

        } else {
            message.setText(getString(R.string.new_version_msg_when_disabled));
            downloadButton.setText(getString(R.string.download_btn_when_disabled));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewVersionDialog.dismiss();
                    // Flagged before enabling the app so the pause caused by opening the store
                    // does not disable it again.
                    mSkipDisable = true;
                    Util.setApplicationEnabled(MainActivity.this, true);
                    Util.openSecretChatOnGooglePlay(MainActivity.this);
                }
            });
        }

        // Skips when the dialog is already up, for example after repeated version checks, or when
        // the activity is finishing.
        if (!mNewVersionDialog.isShowing() && !isFinishing()) {
            mNewVersionDialog.show();
        }
    }


    // partners listener
    private void registerForPartnerMessages() {
        // Creates a fresh map on every registration; with a null user it stays empty but non-null,
        // which still counts as subscribed for onResume.
        mEventListeners = new HashMap<>();
        if (mUser != null) {
            List<Partner> partnerList = mUser.getPartnerList();
            for (final Partner partner : partnerList) {
                readMessages(partner);
            }
        }
    }

    private void unregisterFromPartnerMessages() {
        if (mEventListeners != null) {
            if (mUser != null) {
                List<Partner> partnerList = mUser.getPartnerList();
                for (final Partner partner : partnerList) {
                    unregisterMessages(partner);
                }
            }
            // Nulling the map is the signal onResume uses to resubscribe.
            mEventListeners = null;
        }
    }

    private void registerForPartnerRequests() {
        // The returned listener is kept so unregisterFromPartnerRequests can detach it.
        mPartnerRequestEventListener = FirebaseDatabaseHelper.getInstance().readPartnerRequests(mUser.getId(), new FirebaseDatabaseHelper.PartnerRequestListener() {
            @Override
            public void onPartnerRequestAdded(Request request) {
                // Requests from people already in the partner list are dropped (and deleted by
                // checkPartnerAlreadyAdded); others go to the partners page and raise an alert.
                if (!checkPartnerAlreadyAdded(request)) {
                    mPartnersFragment.addPartnerRequest(request);
                    showNewPartnerRequestDialog();
                }
            }
        });
    }

    /**
     * Matches request.getFrom() against each partner id; on a match it also deletes the request
     * through FirebaseDatabaseHelper before returning true, so the check has a side effect.
     */
    private boolean checkPartnerAlreadyAdded(Request request) {
        boolean result = false;
        if (mUser.getPartnerList() != null) {
            for (Partner partner : mUser.getPartnerList()) {
                if (partner.getId().equals(request.getFrom())) {
                    result = true;
                    break;
                }
            }
        }

        if (result) {
            FirebaseDatabaseHelper.getInstance().removeRequest(request);
        }

        return result;
    }

    private void showNewPartnerRequestDialog() {
        new AlertDialog.Builder(this)
                .setTitle("You got a PARTNER REQUEST")
                .setMessage("Go to PARTNERS page to check it")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK moves to page 0, the partners page.
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(0);
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void unregisterFromPartnerRequests() {
        if (mPartnerRequestEventListener != null) {
            FirebaseDatabaseHelper.getInstance().unregisterPartnerRequests(mUser.getId(), mPartnerRequestEventListener);
        }

        // The partners page is emptied so it only holds what the next registration reports.
        if (mPartnersFragment != null) {
            mPartnersFragment.clearPartnerRequests();
        }
    }

    /**
     * Attaches a listener for the partner's messages and stores it in mEventListeners, which must
     * be non-null here; a second call for the same partner replaces the stored listener in the
     * map. Added and changed messages refresh the fragment and are stored under their id. They
     * reach the chat dialog only if it is attached and its partner is the sender or the recipient.
     */
    public void readMessages(final Partner partner) {
        mEventListeners.put(partner, FirebaseDatabaseHelper.getInstance().readMessages(mUser.getId(), partner.getId(), new FirebaseDatabaseHelper.MessageListener() {
            @Override
            public void onMessageAdded(Message message) {
                if (message != null) {
                    mMessagesFragment.update(partner);

                    // Guarded so a message arriving after the partner was removed finds no entry
                    // and is not stored.
                    if (mMessages != null && mMessages.get(partner) != null) {
                        mMessages.get(partner).put(message.getId(), message);
                    }

                    if (mChatDialog != null && mChatDialog.isAdded() &&
                            (mChatDialog.getPartner().getId().equals(message.getFrom()) ||
                                    mChatDialog.getPartner().getId().equals(message.getTo()))) {
                        mChatDialog.add(message);
                    }
                }
            }

            @Override
            public void onMessageChanged(Message message) {
                if (message != null) {
                    mMessagesFragment.update(partner);

                    mMessages.get(partner).put(message.getId(), message);

                    if (mChatDialog != null && mChatDialog.isAdded() &&
                            (mChatDialog.getPartner().getId().equals(message.getFrom()) ||
                                    mChatDialog.getPartner().getId().equals(message.getTo()))) {
                        mChatDialog.update(message);
                    }
                }
            }
        }));
    }

    private void unregisterMessages(final Partner partner) {
        // Detaches using the listener stored for this partner; the entry itself is left in
        // mEventListeners.
        FirebaseDatabaseHelper.getInstance().unregisterMessages(mUser.getId(), partner.getId(), mEventListeners.get(partner));
    }

    private void showChatDialog(final Partner partner) {
        List<Message> messageList = new ArrayList<>();
        // Walks the partner's messages in insertion order; each unseen message sent by the partner
        // is marked seen locally and in Firebase, and the messages page refreshes once per such
        // message. Example: five messages with two unseen from the partner give two setMessageSeen
        // calls and two updates.
        Iterator<String> iterator = mMessages.get(partner).keySet().iterator();
        while (iterator.hasNext()) {
            Message message = mMessages.get(partner).get(iterator.next());
            messageList.add(message);

            if (message.getFrom().equals(partner.getId()) && !message.isSeen()) {
                message.setSeen(true);
                FirebaseDatabaseHelper.getInstance().setMessageSeen(mUser.getId(), partner.getId(), message);

                // update message list
                mMessagesFragment.update(partner);
            }
        }

        // The dialog receives the whole mMessages map; mChatDialog is kept so message listeners
        // can forward to it while it is added.
        mChatDialog = ChatDialog.getInstance(mUser, partner, mMessages);
        mChatDialog.show(getSupportFragmentManager(), "chat");
    }

    private void sendPartnerRequest(Partner partner) {
        final Request request = new Request(mUser.getId(), partner.getId());
        FirebaseDatabaseHelper.getInstance().sendRequest(request);
    }

    // ----------------- partners listener implementation -----------------

    @Override
    public void onPartnerAdded(Partner partner, boolean sendRequest) {
        // The partner is stored both in memory and in preferences, so it is there on later starts.
        mUser.addPartner(partner);
        PreferencesHelper.getInstance(this).savePartner(partner);
        Toast.makeText(MainActivity.this, "Partner is added.", Toast.LENGTH_SHORT).show();

        // The partner's message map is created before readMessages attaches its listener, so
        // incoming changes find an entry.
        mMessages.put(partner, new LinkedHashMap<String, Message>());
        mMessagesFragment.add(partner);

        readMessages(partner);

        if (sendRequest) {
            sendPartnerRequest(partner);
        }
    }

    @Override
    public void onPartnerRemoved(Partner partner) {
        // Undoes onPartnerAdded in memory, preferences, the messages page and the map, then
        // detaches the partner's Firebase listener.
        mUser.removePartner(partner);
        PreferencesHelper.getInstance(this).removePartner(partner);
        Toast.makeText(MainActivity.this, "Partner is removed.", Toast.LENGTH_SHORT).show();

        mMessagesFragment.remove(partner);
        mMessages.remove(partner);

        unregisterMessages(partner);
    }

    @Override
    public void onPartnerSelected(Partner partner) {
        showChatDialog(partner);
    }
}
