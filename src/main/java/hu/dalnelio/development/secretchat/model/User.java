/*
 * Represents the local user as an id plus a mutable list of partners that are looked up and
 * removed by partner id.
 */
package hu.dalnelio.development.secretchat.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class User {

    private String mId;
    private List<Partner> mPartnerList = new ArrayList<>();

    public User() {
        // Each new instance gets a random UUID string as its id; setId can replace it.
        mId = UUID.randomUUID().toString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public List<Partner> getPartnerList() {
        // Returns the internal list itself, so changes made by the caller change this user's
        // partners.
        return mPartnerList;
    }

    public void setPartnerList(List<Partner> mPartnerList) {
        this.mPartnerList = mPartnerList;
    }

    public void addPartner(Partner newPartner) {
        // No duplicate check is made, so the same partner id can be added more than once.
        mPartnerList.add(newPartner);
    }

    public void removePartner(Partner partner) {
        // Matches by id rather than by object, and the break stops after the first match, so only
        // one entry is removed even if the id occurs twice.
        for (int index = 0; index < mPartnerList.size(); index++) {
            if (mPartnerList.get(index).getId().equals(partner.getId())) {
                mPartnerList.remove(index);
                break;
            }
        }
    }

    public Partner getPartner(String id) {
        for (Partner partner : mPartnerList) {
            // Returns the first partner whose id equals the argument, or null if none does; stored
            // partner ids must be non-null since equals is called on them.
            if (partner.getId().equals(id)) {
                return partner;
            }
        }

        return null;
    }

    /**
     * Gives the same answer as checking whether getPartner(id) is non-null.
     */
    public boolean partnerIsAdded(String id) {
        for (Partner partner : mPartnerList) {
            if (partner.getId().equals(id)) {
                    return true;
            }
        }

        return false;
    }
}
