// Plain stand-in for the virtual-app engine, which can't be had.
// Also known to the app as b.f.a.e.p.e_2 (f() = getInstance(), a(userId, type) = getAccounts,
// a(userId, account) = removeAccount).
package app.virtual.client.model.account;

import android.accounts.Account;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.VirtualRegistry;

/**
 * The accounts of the virtual space, per virtual user. Accounts are added by
 * GoogleLoginAccountActivity and kept in the engine's registry.
 */
public class AccountManagerHelper {
    private static final AccountManagerHelper INSTANCE = new AccountManagerHelper();

    private AccountManagerHelper() {
    }

    public static AccountManagerHelper getInstance() {
        return INSTANCE;
    }

    private static VirtualRegistry registry() {
        return VirtualRegistry.get(VirtualCore.get().getContext());
    }

    /** The user's accounts of the given type (every type for null); never null. */
    public Account[] getAccounts(int userId, String type) {
        return registry().getAccounts(userId, type);
    }

    /** False when the user already has the account. */
    public boolean addAccount(int userId, Account account) {
        return registry().addAccount(userId, account);
    }

    /** False when the user has no such account. */
    public boolean removeAccount(int userId, Account account) {
        return registry().removeAccount(userId, account);
    }
}
