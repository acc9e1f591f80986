package hu.dalnelio.development.secretchat.model;

import android.text.TextUtils;

/**
 * A chat partner: the partner's ID and the name the user gave it. Partners are equal when their
 * ids are, so one partner finds its entry in the maps keyed by Partner.
 */
public class Partner {

    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Partner && TextUtils.equals(mId, ((Partner) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
