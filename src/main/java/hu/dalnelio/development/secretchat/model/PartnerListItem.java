package hu.dalnelio.development.secretchat.model;

/**
 * Pairs a partner with the latest message, which may be null.
 */
public class PartnerListItem {

    private Partner mPartner;
    private Message mLastMessage;

    public PartnerListItem(Partner partner, Message lastMessage) {
        this.mPartner = partner;
        this.mLastMessage = lastMessage;
    }

    public Partner getmPartner() {
        return mPartner;
    }

    public void setmPartner(Partner mPartner) {
        this.mPartner = mPartner;
    }

    public Message getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(Message mLastMessage) {
        this.mLastMessage = mLastMessage;
    }
}
