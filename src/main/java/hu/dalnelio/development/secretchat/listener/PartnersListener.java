/*
 * Callback for reporting that a partner was selected, added or removed.
 */
package hu.dalnelio.development.secretchat.listener;

import hu.dalnelio.development.secretchat.model.Partner;

public interface PartnersListener {

    void onPartnerSelected(Partner partner);

    void onPartnerAdded(Partner partner, boolean sendRequest);

    void onPartnerRemoved(Partner partner);
}
