package app.hook.account;

import android.content.Context;

import com.elrozo.virtual.client.stub.CrossProcessSPProvider;

/**
 * Both values live in the preference file named by KEY_BUY_ACCOUNT_FILE. The flag passes false as
 * its fallback.
 */
public class BuyAccountPrefs {
    public static final String KEY_BUY_ACCOUNT_FILE = "key_buy_account_file";
    public static final String KEY_H5_PAY_URL = "key_h5_pay_url";
    public static final String KEY_HAS_BOUGHT_ACCOUNT = "key_has_buy_account_before";

    public static boolean hasBoughtAccountBefore(Context context) {
        return CrossProcessSPProvider.getBoolean(KEY_HAS_BOUGHT_ACCOUNT, false, KEY_BUY_ACCOUNT_FILE, context);
    }

    public static String getH5PayUrl(Context context) {
        return CrossProcessSPProvider.getString(KEY_H5_PAY_URL, "", KEY_BUY_ACCOUNT_FILE, context);
    }
}
