/*
 * Callback pair notified when the current account is replaced or cleared.
 */
package app.remoteconfig;

import com.talrobex.gallara.network.model.AccountInfo;

public interface AccountListener {
    void onAccountChanged(AccountInfo newAccount);

    void onAccountCleared();
}
