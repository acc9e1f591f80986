/*
 * Pairs a partner with the last message for one row of a partner list; the constructor stores both
 * references without checks.
 */
package hu.dalnelio.development.secretchat.model;

public class PartnerListItem {

    private Partner mPartner;
    private Message mLastMessage;

    public PartnerListItem(Partner partner, Message lastMessage) {
        this.mPartner = partner;
        this.mLastMessage = lastMessage;
    }

    public Partner getPartner() {
        return mPartner;
    }

    public void setPartner(Partner mPartner) {
        this.mPartner = mPartner;
    }

    public Message getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(Message mLastMessage) {
        this.mLastMessage = mLastMessage;
    }
}
