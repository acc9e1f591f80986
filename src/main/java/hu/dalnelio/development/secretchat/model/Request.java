/*
 * Models a partner request from one user id to another, with creation time and an ignored flag.
 * The two-argument constructor builds a new request, and parseData rebuilds one from a Firebase
 * DataSnapshot holding a map.
 */
package hu.dalnelio.development.secretchat.model;

import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Request {

    private String mId;
    private String mFrom;
    private String mTo;
    private long mDate;
    private boolean mIgnored;

    /**
     * Leaves every field at its default so parseData can fill them in through the setters.
     */
    public Request() {
    }

    public Request(String from, String to) {
        // The id depends only on the sender, e.g. from "u1" gives "req_u1", so each request from
        // the same sender gets the same id whatever the recipient.
        mId = "req_" + from;
        mFrom = from;
        mTo = to;
        // The ignored flag is not set here, so a new request starts as not ignored.
        mDate = System.currentTimeMillis();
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

    public long getDate() {
        return mDate;
    }

    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    public boolean isIgnored() {
        return mIgnored;
    }

    public void setIgnored(boolean mIgnored) {
        this.mIgnored = mIgnored;
    }

    public String getFormattedDate() {
        return new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.getDefault()).format(new Date(mDate));
    }

    /**
     * Returns null unless the snapshot value is a non-null HashMap; date and ignored are unboxed
     * from Long and Boolean, so both keys must be present with those types.
     */
    public static Request parseData(DataSnapshot data) {
        Request request = null;

        if (data != null && data.getValue() != null && data.getValue() instanceof HashMap) {
            HashMap map = (HashMap) data.getValue();

            request = new Request();
            request.setId((String) map.get("id"));
            request.setFrom((String) map.get("from"));
            request.setTo((String) map.get("to"));
            request.setDate((Long) map.get("date"));
            request.setIgnored((Boolean) map.get("ignored"));
        }

        return request;
    }
}
