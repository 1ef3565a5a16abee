/*
 * Full-screen dialog that lists the device's accounts of the "com.google" type in a horizontal
 * list and offers actions around them: adding one through a login activity, opening purchase and
 * web pages, and deleting the selected one after a confirmation. onCreate injects the annotated
 * views and creates the accounts list and an AccountAdapter over that same list. loadAccounts and
 * removeAccount change that list and then call notifyDataSetChanged. selectedAccount, set by
 * loadAccounts and onAccountClick, drives the delete path: onClick shows a DeleteAccountDialog,
 * and its onConfirm calls removeAccount. loadAccounts needs onCreate to have run, because it uses
 * the list and adapter created there.
 */
package app.dialog;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.MainPresenter;
import app.util2.AccelerateManager;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;
import app.report2.StatisticsReporter;
import app.menu.adapter.AccountAdapter;
import app.user.model.Profile;

import app.virtual.client.model.account.AccountManagerHelper;

import com.elrozo.virtual.client.stub.GoogleLoginAccountActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.ui.activity.BuyAccountDispatchActivity;
import com.talrobex.gallara.ui.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * google账号管理对话框
 */
public class GoogleAccountDialog extends BaseFullDialog implements View.OnClickListener, AccountAdapter.OnAccountClickListener, DeleteAccountDialog.Listener, ConformDialog.OkListener {

    @ViewId(R.id.tv_new_user)
    public TextView newUserView;
    @ViewId(R.id.tv_buy_user)
    public TextView buyUserView;
    @ViewId(R.id.tv_modify_account)
    public TextView modifyAccountView;
    @ViewId(R.id.tv_pay_google)
    public TextView payGoogleView;
    @ViewId(R.id.tv_account_sj)
    public TextView accountSjView;
    @ViewId(R.id.tv_account_del)
    public TextView accountDelView;
    @ViewId(R.id.ll_add_account)
    public View addAccountView;
    public RecyclerView recyclerView;

    public AccountAdapter adapter;
    public LoadingDialog loadingDialog;
    public DeleteAccountDialog confirmDialog;
    /**
     * Shared with the adapter. onCreate assigns a new empty list here, replacing any list set
     * earlier through setAccounts.
     */
    public List<Profile> accounts;
    /**
     * Last snapshot read from AccountManagerHelper; onConfirm falls back on it when nothing is
     * selected.
     */
    public Account[] accountArray;
    /**
     * The profile that the delete action removes; null when nothing is selected.
     */
    public Profile selectedAccount;
    public Activity activity;

    public GoogleAccountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Re-reads the accounts, removes the first one whose name equals the given name through
     * AccountManagerHelper, and drops the matching Profile from the list. An empty or null name
     * returns at once, and an empty account array skips the refresh. A name with no match leaves
     * both unchanged but still refreshes the adapter.
     */
    private void removeAccount(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        accountArray = AccountManagerHelper.getInstance().getAccounts(0, "com.google");

        if (accountArray.length > 0) {

            Account removeAccount = null;

            for (Account account : accountArray) {
                if (name.equals(account.name)) {
                    removeAccount = account;
                    break;
                }
            }

            if (removeAccount != null) {
                AccountManagerHelper.getInstance().removeAccount(0, removeAccount);
                // findAccount returns null when no Profile matches, and removing null from a list
                // holding only profiles changes nothing.
                accounts.remove(findAccount(name));
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void setAccounts(List<Profile> accounts) {
        this.accounts = accounts;
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.dialog_google_account);

        // Fills the @ViewId fields from the layout just set, so it must follow setContentView and
        // come before the listener calls below.
        ViewInjector.inject(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        accounts = new ArrayList<>();

        // recyclerView has no @ViewId annotation, so it is looked up by hand.
        recyclerView = findViewById(R.id.recycler_view);
        addAccountView.setOnClickListener(this);
        newUserView.setOnClickListener(this);
        modifyAccountView.setOnClickListener(this);
        payGoogleView.setOnClickListener(this);
        accountSjView.setOnClickListener(this);
        buyUserView.setOnClickListener(this);
        accountDelView.setOnClickListener(this);

        // Runs last because the adapter is built over the accounts list created above.
        initRecyclerView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AccountAdapter(accounts, getContext());
        adapter.setOnAccountClickListener(this);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Rebuilds the list from the current accounts in reverse order and selects the first entry.
     * For example, an array [a, b, c] becomes [c, b, a], with c selected in the adapter. With no
     * accounts it returns early and selectedAccount stays null.
     */
    public void loadAccounts() {

        accountArray = AccountManagerHelper.getInstance().getAccounts(0, "com.google");
        selectedAccount = null;

        if (accountArray.length <= 0) {
            return;
        }
        accounts.clear();

        //倒序添加账户
        for (int i = accountArray.length - 1; i >= 0; i--) {

            Account account = accountArray[i];
            Profile profile = new Profile();
            profile.nickname = account.name;

            accounts.add(profile);
        }

        if (accounts.size() > 0) {

            //默认选中第一个账户
            selectedAccount = accounts.get(0);
            adapter.setSelectedAccount(selectedAccount, true);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created on first use with the activity as context and reused afterwards. While it is
     * showing, a second call does nothing; otherwise it is shown and adjustGravity centres it.
     */
    private void showLoadingDialog() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        if (loadingDialog.isShowing())
            return;

        loadingDialog.show();
        loadingDialog.adjustGravity();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Created on first use and reused, like the loading dialog. The listener is set on each show,
     * so confirm and cancel clicks reach onConfirm and onCancel here.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null)
            confirmDialog = new DeleteAccountDialog(activity);

        if (confirmDialog.isShowing()) {
            return;
        }

        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Callback from a ConformDialog; it closes the dialog held by AccelerateManager.
     */
    @Override
    public void onOk() {
        AccelerateManager.getInstance().dismissDialog();
    }

    /**
     * Records the click, then removes the selected account by its nickname and clears the
     * selection. With no selection, it removes an account only when the last snapshot holds
     * exactly one; with two or more, nothing is removed. The confirmation dialog is closed in
     * every case.
     */
    @Override
    public void onConfirm() {
        StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                "main_ggusers_del_dialog_click",
                "confirm", false);
        if (selectedAccount != null) {
            removeAccount(selectedAccount.nickname);
            selectedAccount = null;
        }
        else if (accountArray != null) {
            if (accountArray.length == 1) {
                removeAccount(accountArray[0].name);
            }
        }

        confirmDialog.dismiss();
    }

    /**
     * Records the cancel and closes the confirmation without touching any account.
     */
    @Override
    public void onCancel() {
        StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                "main_ggusers_del_dialog_click",
                "cancel", false);
        confirmDialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Here the statistic is sent before the login check, so it is recorded even when
            // checkGoogleLogin returns false and the handler stops.
            case R.id.ll_add_account:
                StatisticsReporter.getInstance().sendStatistic("main",
                        "main_ggusers_item_add", false);
                if (!AccelerateManager.getInstance().checkGoogleLogin(this, activity)) {
                    return;
                }

                // Nothing in this handler hides the loading dialog; dismissLoadingDialog does.
                showLoadingDialog();
                Intent intent = new Intent(activity, GoogleLoginAccountActivity.class);
                // The result arrives in the activity's onActivityResult, not in this dialog.
                activity.startActivityForResult(intent, MainPresenter.REQUEST_LOGIN);

                break;

            case R.id.tv_buy_user:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                        "main_ggusers_item_click",
                        "bug_account", false);
                BuyAccountDispatchActivity.start(activity);

                break;

            case R.id.tv_new_user:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                        "main_ggusers_item_click",
                        "newhand", false);
                activity.startActivity(WebActivity.newIntent(WebActivity.getBuyUrl(),
                        activity.getString(R.string.new_user), false));

                break;

            // Each web entry checks the login first and returns without recording the click when
            // the check fails.
            case R.id.tv_modify_account:
                if (!AccelerateManager.getInstance().checkGoogleLogin(this, activity)) {
                    return;
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                        "main_ggusers_item_click",
                        "edit_account", false);
                activity.startActivity(WebActivity.newIntent("https://myaccount.google.com/security",
                        activity.getString(R.string.modify_account), false));
                break;

            case R.id.tv_pay_google:
                if (!AccelerateManager.getInstance().checkGoogleLogin(this, activity)) {
                    return;
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                        "main_ggusers_item_click",
                        "gg_paymethod", false);
                activity.startActivity(WebActivity.newIntent("https://pay.google.com",
                        activity.getString(R.string.g_pay_way), false));
                break;

            case R.id.tv_account_sj:
                if (!AccelerateManager.getInstance().checkGoogleLogin(this, activity)) {
                    return;
                }
                StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                        "main_ggusers_item_click",
                        "account_appeal", false);
                activity.startActivity(WebActivity.newIntent("https://support.google.com/accounts/contact/disabled2",
                        activity.getString(R.string.g_account_sj), false));
                break;

            case R.id.tv_account_del:
                StatisticsReporter.getInstance().sendStatisticWithExtra("main",
                        "main_ggusers_item_click",
                        "account_delete", false);

                // The confirmation appears when an account is selected, or when nothing is
                // selected and the list holds a single profile whose vip flag is true. Otherwise
                // the click only records the statistic.
                if (selectedAccount != null) {

                    showConfirmDialog();
                }
                else if (accounts != null) {

                    if (accounts.size() == 1 && accounts.get(0).vip) {
                        showConfirmDialog();
                    }
                }

                break;
        }
    }

    /**
     * Scans the whole list and returns the last Profile whose nickname equals name, or null when
     * none does; name must not be null.
     */
    private Profile findAccount(String name) {

        Profile account = null;
        for (int i = 0; i < accounts.size(); i++) {
            if (name.equals(accounts.get(i).nickname)) {
                account = accounts.get(i);
            }
        }

        return account;

    }

    /**
     * A profile whose vip flag is false becomes the selection, and one whose flag is true clears
     * it. The adapter receives the same decision as its selected state.
     */
    @Override
    public void onAccountClick(Profile bean, int position) {

        boolean selected = !bean.vip;

        if (selected) {
            selectedAccount = bean;

        } else {
            selectedAccount = null;
        }

        adapter.setSelectedAccount(bean, selected);
    }
}
