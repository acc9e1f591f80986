/*
 * Wraps one Firebase Realtime Database node, secret_chat, and reads and writes chat messages,
 * partner requests and a version value under it. Messages live at messages/<channel>/<message id>,
 * where the channel key comes from Util.getChanel applied to two user names, and requests live at
 * requests/<recipient>/<request id>. Live reads attach a ChildEventListener and hand it back so
 * the caller can later detach it from the same path. One-shot reads use a single-value listener
 * and report through the nested callback interfaces. Every method works from the one root
 * reference held by a lazily built singleton.
 */
package hu.dalnelio.development.secretchat.db;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import hu.dalnelio.development.secretchat.Util;
import hu.dalnelio.development.secretchat.model.Message;
import hu.dalnelio.development.secretchat.model.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class FirebaseDatabaseHelper {

    /**
     * Child keys under the root node; renaming any of them moves where every read and write of
     * that kind lands.
     */
    private static final String VERSION = "version";
    private static final String REQUESTS = "requests";
    private static final String MESSAGES = "messages";
    private static final String DATABASE_REFERENCE = "secret_chat";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static FirebaseDatabaseHelper mInstance;

    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseReference;

    private FirebaseDatabaseHelper() {
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mDatabaseReference = mFirebaseDatabase.getReference(DATABASE_REFERENCE);
    }

    /**
     * Synchronized, so two threads calling at once cannot build two helpers.
     */
    public static synchronized FirebaseDatabaseHelper getInstance() {
        if(mInstance == null) {
            mInstance = new FirebaseDatabaseHelper();
        }
        return mInstance;
    }

    /**
     * Each onChildAdded turns one child of the channel into a Message and forwards it. Firebase
     * also fires onChildAdded for every message already stored when the listener is attached, so
     * the caller first gets the existing history and then new messages. Removals, moves and
     * cancellation are ignored. Keep the returned listener and pass it with the same two names to
     * unregisterMessages.
     */
    public ChildEventListener readMessages(String username, String partner, final MessageListener messageListener) {
        final ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Message message = Message.parseData(dataSnapshot);
                messageListener.onMessageAdded(message);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Message message = Message.parseData(dataSnapshot);
                messageListener.onMessageChanged(message);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mDatabaseReference.child(MESSAGES).child(Util.getChanel(username, partner)).addChildEventListener(childEventListener);
        return childEventListener;
    }

    /**
     * Watches requests/<username> and forwards each request, whether already stored or new, to the
     * listener; changes and removals are not reported. Detach it with unregisterPartnerRequests
     * using the same username.
     */
    public ChildEventListener readPartnerRequests(String username, final PartnerRequestListener partnerRequestListener) {
        final ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Request request = Request.parseData(dataSnapshot);
                partnerRequestListener.onPartnerRequestAdded(request);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mDatabaseReference.child(REQUESTS).child(username).addChildEventListener(childEventListener);
        return childEventListener;
    }

    /**
     * Rebuilds the channel path from the two names, so they must match the ones given to
     * readMessages or the listener stays attached; a null listener is skipped.
     */
    public void unregisterMessages(String username, String partner, ChildEventListener childEventListener) {
        if(childEventListener != null) {
            mDatabaseReference.child(MESSAGES).child(Util.getChanel(username, partner)).removeEventListener(childEventListener);
        }
    }

    public void unregisterPartnerRequests(String username, ChildEventListener childEventListener) {
        mDatabaseReference.child(REQUESTS).child(username).removeEventListener(childEventListener);
    }

    /**
     * Builds the message first so its id is known, then writes it at that id under the channel of
     * the two users, replacing anything already stored at that id.
     */
    public void sendMessage(String from, String to, String textData) {
        Message message = Message.create(from, to, textData);
        mDatabaseReference.child(MESSAGES).child(Util.getChanel(from, to)).child(message.getId()).setValue(message);
    }

    /**
     * Stores the request under its recipient, so readPartnerRequests for that recipient picks it
     * up.
     */
    public void sendRequest(Request request) {
        mDatabaseReference.child(REQUESTS).child(request.getTo()).child(request.getId()).setValue(request);
    }

    public void removeRequest(Request request) {
        mDatabaseReference.child(REQUESTS).child(request.getTo()).child(request.getId()).removeValue();
    }

    /**
     * Deletes the whole channel of the two users, with every message in it.
     */
    public void removeChanel(String from, String to) {
        mDatabaseReference.child(MESSAGES).child(Util.getChanel(from, to)).removeValue();
    }

    /**
     * Writes the given message back at its id and overwrites the stored copy; the seen state
     * stored is whatever the caller set on the object.
     */
    public void setMessageSeen(String from, String to, Message message) {
        mDatabaseReference.child(MESSAGES).child(Util.getChanel(from, to)).child(message.getId()).setValue(message);
    }

    /**
     * Reads the version node once and runs the runnable only when it holds a Long above 6. A
     * missing value, a non-Long value, a value of 6 or less, or a cancelled read do nothing.
     */
    public void downloadVersion(final Runnable runnable) {
        mDatabaseReference.child(VERSION).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null) {
                    if(dataSnapshot.getValue() instanceof Long && (Long)dataSnapshot.getValue() > 6L) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the whole messages node once and reports its child keys, which are the channel keys.
     * An absent node or one that is not a map yields an empty list, and the list order follows the
     * HashMap key iteration.
     */
    public void downloadChats(final ChatListener chatListener) {
        mDatabaseReference.child(MESSAGES).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("", "data: " + dataSnapshot);
                if(dataSnapshot != null && dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    HashMap hashMap = (HashMap) dataSnapshot.getValue();
                    Iterator<String> iterator = hashMap.keySet().iterator();
                    List<String> chats = new ArrayList<>();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        chats.add(key);
                    }
                    chatListener.onFinished(chats);
                } else {
                    // No chat is left, which is an empty list too.
                    chatListener.onFinished(new ArrayList<String>());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads one channel once, rebuilds each Message field by field from the raw maps, and returns
     * them in id order.
     */
    public void downloadChat(final String chat, final AdminChatListener adminChatListener) {
        mDatabaseReference.child(MESSAGES).child(chat).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Message> messageList = new ArrayList<>();
                HashMap<String, HashMap> hashMap = (HashMap) dataSnapshot.getValue();
                if(hashMap != null) {
                    Iterator<String> iterator = hashMap.keySet().iterator();
                    // sorted by message id
                    TreeMap<String, Message> messageMap = new TreeMap<>();
                    while(iterator.hasNext()) {
                        HashMap messageHash = hashMap.get(iterator.next());
                        Message message = new Message((String) messageHash.get("id"));
                        message.setFrom((String) messageHash.get("from"));
                        message.setTo((String) messageHash.get("to"));
                        message.setContent((String) messageHash.get("content"));
                        message.setDate((Long) messageHash.get("date"));
                        message.setSeen((Boolean) messageHash.get("seen"));
                        // Ids compare as strings, so ids 20 and 100 come out as 100 first, then
                        // 20.
                        messageMap.put(message.getId(), message);
                    }
                    Iterator<String> messageIterator = messageMap.keySet().iterator();
                    while(messageIterator.hasNext()) {
                        String id = messageIterator.next();
                        messageList.add(messageMap.get(id));
                    }
                }
                // A missing or empty channel reports an empty list.
                adminChatListener.onFinished(messageList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Runs success only once the removal of the channel node is confirmed; on failure nothing is
     * called.
     */
    public void deleteChat(String id, Runnable success) {
        mDatabaseReference.child(MESSAGES).child(id).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                success.run();
            }
        });
    }

    /**
     * Works like deleteChat for a single message, except that success may be null.
     */
    public void deleteMessage(String chat, String id, Runnable success) {
        mDatabaseReference.child(MESSAGES).child(chat).child(id).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if(success != null) {
                    success.run();
                }
            }
        });
    }

    /**
     * Callback for downloadChats, receiving the channel keys.
     */
    public interface ChatListener {
        void onFinished(List<String> chats);
    }

    public interface AdminChatListener {
        void onFinished(List<Message> messageList);
    }

    public interface PartnerRequestListener {
        void onPartnerRequestAdded(Request partnerRequest);
    }

    public interface MessageListener {
        void onMessageAdded(Message message);

        void onMessageChanged(Message message);
    }
}
