/*
 * Models one chat message with sender, recipient, text, timestamp and seen flag. parseData
 * rebuilds a message from a Firebase DataSnapshot whose value is a map. create builds a new
 * outgoing message stamped with the current time.
 */
package hu.dalnelio.development.secretchat.model;

import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Message {

    private String mId;
    private String mFrom;
    private String mTo;
    private String mContent;
    private long mDate;
    private boolean mIsSeen;

    public Message(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String mFrom) {
        this.mFrom = mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String mTo) {
        this.mTo = mTo;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    public boolean isSeen() {
        return mIsSeen;
    }

    public void setSeen(boolean mIsSeen) {
        this.mIsSeen = mIsSeen;
    }

    public String getFormattedDate() {
        return new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.getDefault()).format(new Date(mDate));
    }

    /**
     * Returns null unless the snapshot holds a non-null HashMap; otherwise it reads the keys id,
     * from, to, content, date and seen, so these keys must match the names used when the message
     * was stored.
     */
    public static Message parseData(DataSnapshot data) {
        Message message = null;

        if (data != null && data.getValue() != null && data.getValue() instanceof HashMap) {
            HashMap map = (HashMap) data.getValue();

            message = new Message((String) map.get("id"));
            message.setFrom((String) map.get("from"));
            message.setTo((String) map.get("to"));
            message.setContent((String) map.get("content"));
            // Date is cast to Long and seen (next line) to Boolean, then both are unboxed, so both
            // keys must be present with those types.
            message.setDate((Long) map.get("date"));
            message.setSeen((Boolean) map.get("seen"));
        }

        return message;
    }

    public static Message create(String userId, String partnerId, String content) {
        long timestamp = System.currentTimeMillis();
        // The id is the prefix plus the creation time in milliseconds, e.g. timestamp 1234 gives
        // "msg_1234", so id and date carry the same number.
        String id = "msg_" + timestamp;

        Message message = new Message(id);
        message.setFrom(userId);
        message.setTo(partnerId);
        message.setContent(content);
        // Seen is left unset, so a new message starts as not seen (false).
        message.setDate(timestamp);

        return message;
    }
}
