/*
 * Holds one chat's id together with a date and a message count, and formats that date for display.
 */
package hu.dalnelio.development.secretchat.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdminItem {

    private String mChatId;
    /**
     * Milliseconds since the epoch; 0 means no date has been set.
     */
    private long mDate;
    private int mMessageCount;

    public AdminItem(String chatId) {
        mChatId = chatId;
    }

    public String getChatId() {
        return mChatId;
    }

    public void setChatId(String mChatId) {
        this.mChatId = mChatId;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public void setMessageCount(int mMessageCount) {
        this.mMessageCount = mMessageCount;
    }

    public String getFormattedDate() {
        // A zero date yields "---" instead of formatting the epoch start.
        if (mDate == 0)
            return "---";

        // Builds a new formatter on each call, using the default locale and time zone, so the same
        // value can print differently on other devices.
        return new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss", Locale.getDefault()).format(new Date(mDate));
    }
}
