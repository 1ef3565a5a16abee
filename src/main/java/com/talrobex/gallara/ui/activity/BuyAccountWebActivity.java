/*
 * Runs the account purchase screen: it asks RemoteConfigApi for the account configs, shows them as
 * a three-column grid, and keeps a chosen count for each config type. When the config arrives,
 * onSuccess or onError refreshes the views, and showAccountDetails re-reads the adapter's
 * selection to recompute the price, set the buy button and load the config's webUrl.
 * selectedCounts, selectedConfig, buyLimit and totalPrice are shared by the click, price and reset
 * paths. A buy click packs the selection into a SkuItem and calls purchase(). The onLoginNeeded
 * and onLogout callbacks send fail and success statistics, and both fetch the config again.
 */
package com.talrobex.gallara.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppContext;
import app.util.ThreadUtils;
import app.account.PayManager;
import app.account.PayPrefs;
import app.account.sku.SkuItem;
import app.remoteconfig.DataCallback;
import app.remoteconfig.RemoteConfigApi;
import app.menu.adapter.BaseListAdapter;
import app.ui.widget.SpacingDecoration;
import app.util2.ToastUtils;
import app.util2.ToutiaoReporter;
import app.report2.StatisticsReporter;

import com.talrobex.gallara.R;
import com.talrobex.gallara.network.model.AccountConfigResponse;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BuyAccountWebActivity extends BasePurchaseActivity implements View.OnClickListener,
        DataCallback<AccountConfigResponse> {
    // 购买界面地址
    public static final String BUY_URL = "http://shop.example/buy.html#/";

    /**
     * Intent extra key for the config type to preselect. createIntent writes it, initViews reads
     * it into defaultAccountType, and selectByType matches it against each config.type.
     */
    public static final String DEFAULT_SELECT_ACCOUNT_KEY = "default_select_account";

    /**
     * 添加按钮
     */
    public ImageView buyIncreaseButton;
    /**
     * 减少按钮
     */
    public ImageView buyDecreaseButton;
    /**
     * 数量显示
     */
    public TextView countText;
    /**
     * 总价显示
     */
    public TextView totalPriceText;
    /**
     * 立即购买按钮
     */
    public TextView buyNowButton;
    /**
     * Grid of account configs, filled by accountAdapter.
     */
    public RecyclerView shopList;
    /**
     * 当前数量下的总金额
     */
    public float totalAmount;

    /**
     * 保存当前充值金额
     */
    public String totalPrice;

    /**
     * 账号选中adapter
     */
    public AccountAdapter accountAdapter;

    /**
     * 当前选中的商品配置
     */
    public AccountConfigResponse.AccountConfig selectedConfig;

    /**
     * 默认选中的账号类型
     */
    public String defaultAccountType;
    /**
     * Chosen count for each config type. getCount reads a missing type as 1, and saveCount ignores
     * an empty type or a negative count, so the map never holds a negative value.
     */
    public Map<String, Integer> selectedCounts = new HashMap<>();
    /**
     * Upper bound for the increase button. refreshPriceAndButton copies it from the selected
     * config, and resetPurchaseState sets it to 0.
     */
    public int buyLimit = 10;

    public static final String TAG = "BuyAccountWebActivity";

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_account_web;
    }

    @Override
    public void initViews() {
        super.initViews();
        buyIncreaseButton = findViewById(R.id.buy_increase);
        buyIncreaseButton.setOnClickListener(this);
        buyDecreaseButton = findViewById(R.id.buy_decrease);
        buyDecreaseButton.setOnClickListener(this);
        countText = findViewById(R.id.count);
        // Starts at 1, the same value getCount returns for a type with no stored count.
        countText.setText(String.valueOf(1));
        totalPriceText = findViewById(R.id.buy_total);
        shopList = findViewById(R.id.shop_list);
        buyNowButton = findViewById(R.id.buy_buynow);
        buyNowButton.setOnClickListener(this);


        // Three columns, with SpacingDecoration given 8 as its spacing.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        shopList.setLayoutManager(gridLayoutManager);
        SpacingDecoration spacingDecoration = new SpacingDecoration(this, 8);
        shopList.addItemDecoration(spacingDecoration);
        accountAdapter = new AccountAdapter();
        shopList.setAdapter(accountAdapter);
        // Null when the extra is absent; selectByType treats null or empty as "select the first
        // item".
        defaultAccountType = getIntent().getStringExtra(DEFAULT_SELECT_ACCOUNT_KEY);
        // The result comes back through onSuccess or onError on this activity.
        RemoteConfigApi.fetchBuyAccountConfig(this);
        // 刷新价格
        refreshPriceAndButton();
    }


    /**
     * 根据当前选中商品，展示页面
     */
    private void showAccountDetails() {
        // Both grid clicks and onSuccess come through here, so selectedConfig always follows the
        // adapter's selectedPosition before prices are computed.
        selectedConfig = accountAdapter.getSelectedConfig();
        refreshPriceAndButton();

        // The type falls back to "" only for the statistics array below.
        String type = selectedConfig != null ? selectedConfig.type : "";
        // The show event is tagged can_buy only when stock remains, together with the login state
        // and the type.
        if (null != selectedConfig && selectedConfig.remainNumber > 0) {
            StatisticsReporter.getInstance().sendStatisticWithArray("buy_account", "buy_account_show", new String[]{"can_buy", PayManager.getInstance().isLoggedIn() ? "logined" : "no_login", type}, false);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithArray("buy_account", "buy_account_show", new String[]{"no_stock", PayManager.getInstance().isLoggedIn() ? "logined" : "no_login", type}, false);
        }
        // A config without a webUrl leaves whatever page is already loaded.
        if (selectedConfig != null && !TextUtils.isEmpty(selectedConfig.webUrl)) {
            loadUrl(selectedConfig.webUrl);
        }
    }


    /**
     * 更新总金额
     */
    private void updateTotalPrice() {
        // Float.parseFloat throws on a null or non-numeric nowPrice. A zero or negative price goes
        // to resetPurchaseState instead of producing a total.
        if (null == selectedConfig || Float.parseFloat(selectedConfig.nowPrice) <= 0) {
            resetPurchaseState();
        } else {
            int count = getCount(selectedConfig.type);
            // Example: nowPrice "12.5" and count 3 give totalAmount 37.5, which is formatted as
            // "37.50". A count of 0 after decreasing gives "0.00".
            totalAmount = Float.parseFloat(selectedConfig.nowPrice) * count;
            totalPrice = String.valueOf(new DecimalFormat("0.00").format(totalAmount));
            totalPriceText.setText(totalPrice);
        }
    }

    /**
     * Does the same price work as updateTotalPrice and also takes buyLimit from the config, shows
     * the stored count and sets the buy button. It is used when the selection or the config
     * changes, while the plus and minus buttons only need updateTotalPrice.
     */
    private void refreshPriceAndButton() {
        if (null == selectedConfig || Float.parseFloat(selectedConfig.nowPrice) <= 0) {
            resetPurchaseState();
        } else {
            buyLimit = selectedConfig.buyLimit;
            int count = getCount(selectedConfig.type);
            totalAmount = Float.parseFloat(selectedConfig.nowPrice) * count;
            totalPrice = String.valueOf(new DecimalFormat("0.00").format(totalAmount));
            totalPriceText.setText(totalPrice);

            countText.setText(String.valueOf(getCount(selectedConfig.type)));
            // The button is enabled and says "buy now" only while remainNumber is positive;
            // otherwise it is disabled and shows the not-enough text.
            boolean canBuy = selectedConfig.remainNumber > 0;
            buyNowButton.setEnabled(canBuy);
            buyNowButton.setText(canBuy ? R.string.account_buy_now : R.string.buy_account_not_enough);
        }

    }

    /**
     * 数量加减及立即购买的点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buy_increase) {
            // 添加数量
            if (selectedConfig == null) {
                return;
            }
            int count = getCount(selectedConfig.type);
            count += 1;
            // Clamps to buyLimit. Example: with buyLimit 5 and count 5, the count goes to 6 and
            // back to 5. After resetPurchaseState sets buyLimit to 0, pressing plus turns count 1
            // into 0.
            if (count >= buyLimit) {
                count = buyLimit;
            }
            saveCount(selectedConfig.type, count);
            updateTotalPrice();
            countText.setText(String.valueOf(count));
        } else if (id == R.id.buy_decrease) {
            // 减少数量
            if (selectedConfig == null) {
                return;
            }
            int count = getCount(selectedConfig.type);
            count -= 1;
            // Floors at 0, so the count can reach 0; the buy branch then rejects it with the
            // buy_count_too_low toast.
            if (count < 0) {
                count = 0;
            }

            saveCount(selectedConfig.type, count);
            updateTotalPrice();
            countText.setText(String.valueOf(count));
        } else if (view.getId() == R.id.buy_buynow) {
            if (selectedConfig == null) {
                ToastUtils.showToast(R.string.message_data_error);
                return;
            }

            int count = getCount(selectedConfig.type);
            // The click is reported with the count and name before the count is checked, so clicks
            // with a count of 0 are reported too.
            StatisticsReporter.getInstance().sendStatisticWithArray("buy_account", "buy_account_click_buy", new String[]{String.valueOf(count), selectedConfig.name}, false);
            if (count <= 0) {
                ToastUtils.showToast(R.string.buy_count_too_low);
            } else {
                // price holds the formatted total for all items, not the unit price. amount
                // repeats count as a string. createOrder sends id as goods_id and type: an account
                // config has no id of its own, so the count goes as goods_id.
                pendingOrder = new SkuItem();
                pendingOrder.price = totalPrice;
                pendingOrder.count = count;
                pendingOrder.amount = String.valueOf(count);
                pendingOrder.id = pendingOrder.amount;
                pendingOrder.type = selectedConfig.type;
                pendingOrder.name = selectedConfig.name;
                // totalPrice is whatever the last price update formatted for this selection and
                // count.
                purchase(pendingOrder);
            }
        }
    }

    /**
     * 商品配置请求失败
     *
     * @param errCode 错误码
     * @param msg 错误描述
     */
    @Override
    public void onError(int errCode, String msg) {
        // The config request can finish after the screen is gone, so nothing touches the views
        // then.
        if (hasBeenDestroyed()) {
            return;
        }
        // selectedConfig is left unchanged, so the views are redrawn from the previous selection,
        // if there is one.
        ThreadUtils.runOnUiThread(this::refreshPriceAndButton);
    }

    @Override
    public void onSuccess(AccountConfigResponse accountConfigResponse) {
        if (hasBeenDestroyed()) {
            return;
        }
        // An open SKU dialog is closed whenever a config response arrives, including the refetches
        // after onLoginNeeded and onLogout; the continue-payment dialog stays up.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        // The adapter is replaced only by a successful, non-empty list; any other response keeps
        // the items already shown.
        if (null != accountConfigResponse && accountConfigResponse.isSuccess() && accountConfigResponse.getData() != null && accountConfigResponse.getData().mConfigs != null && !accountConfigResponse.getData().mConfigs.isEmpty()) {
            accountAdapter.update(accountConfigResponse.getData().mConfigs);
        }
        // Every response, refetches included, moves the selection back to defaultAccountType. If
        // no item matches that type, selectByType keeps the current position.
        if (accountAdapter.getItemCount() > 0) {
            accountAdapter.selectByType(defaultAccountType);
            selectedConfig = accountAdapter.getSelectedConfig();
        } else {
            selectedConfig = null;
        }

        // 显示对应内容
        ThreadUtils.runOnUiThread(this::showAccountDetails);
    }

    /**
     * 重置购买信息为默认信息
     */
    private void resetPurchaseState() {
        // With no config, the views keep their current values. Otherwise this runs when the price
        // is zero or less: the count goes back to 1, the total reads "0.0", and buyLimit 0 stops
        // the count from growing.
        if (selectedConfig == null) {
            return;
        }
        saveCount(selectedConfig.type, 1);
        countText.setText(String.valueOf(1));
        totalPriceText.setText("0.0");
        buyNowButton.setEnabled(false);
        buyLimit = 0;
        buyNowButton.setText(R.string.buy_account_not_enough);
    }

    /**
     * 保存商品个数
     *
     * @param type 商品类型
     * @param count 商品个数
     */
    private void saveCount(String type, int count) {
        // An empty type or a negative count is ignored, so the map keeps its previous value.
        if (TextUtils.isEmpty(type) || count < 0) {
            return;
        }
        selectedCounts.put(type, count);
    }

    /**
     * 获取商品个数
     *
     * @param type 商品类型
     * @return count
     */
    private int getCount(String type) {
        // An empty type gives 0 and an unknown type gives 1. Example: nothing stored for "vip"
        // returns 1, and after saveCount("vip", 4) it returns 4.
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        Integer cnt = selectedCounts.get(type);
        return cnt != null ? cnt : 1;
    }

    @Override
    public void onPurchaseReady(SkuItem sku) {
        super.onPurchaseReady(sku);
        // The SKU dialog builds its views when created, and purchase() shows it right after this.
        payDialog.create();
        payDialog.showSkuInfo(sku);
    }

    /**
     * 账号选中adapter
     */
    public class AccountAdapter extends BaseListAdapter<AccountConfigResponse.AccountConfig, AccountItemViewHolder> {
        /**
         * Index of the highlighted item. It starts at 0 and is changed only by item clicks and
         * selectByType.
         */
        public int selectedPosition = 0;

        @NonNull
        @Override
        public AccountItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_buy_item_layout, parent, false);
            return new AccountItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AccountItemViewHolder holder, int position) {
            AccountConfigResponse.AccountConfig config = getItem(position);
            holder.nameView.setText(config.name);
            // Both the item and its label get the selected state, so either view can style itself
            // by it.
            boolean selected = position == selectedPosition;
            holder.itemView.setSelected(selected);
            holder.nameView.setSelected(selected);
            // The listener captures the position it was bound with. selectedPosition must change
            // before showAccountDetails, because that method reads the selection through
            // getSelectedConfig. notifyDataSetChanged then rebinds every item so the highlight
            // moves. Clicking the item that is already selected does nothing.
            holder.itemView.setOnClickListener(v -> {
                if (selectedPosition != position) {
                    selectedPosition = position;
                    BuyAccountWebActivity.this.showAccountDetails();
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * 根据type选中目标对象
         *
         * @param type 商品类型，为空时选中第一个
         */
        private void selectByType(String type) {
            // Picks the first item whose type matches. Example: with types [a, b, c] and type "b",
            // the position becomes 1. If nothing matches, the previous position stays.
            if (TextUtils.isEmpty(type)) {
                selectedPosition = 0;
            } else {
                for (int i = 0; i < getItemCount(); i++) {
                    AccountConfigResponse.AccountConfig config = getItem(i);
                    if (TextUtils.equals(type, config.type)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        /**
         * 获取选中的config
         */
        private AccountConfigResponse.AccountConfig getSelectedConfig() {
            return getItem(selectedPosition);
        }
    }

    /**
     * Holds the label view with id account_item in each grid item.
     */
    public static class AccountItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public AccountItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.account_item);
        }
    }

    /**
     * 获取当前应该使用的第三方支付方式
     *
     * @return payTypeString
     */
    private String getPayType() {
        // Maps the base class's payWay to the report name: "wechatpay" becomes "wxpay", "alipay"
        // stays "alipay", and any other value gives null.
        String payTypeString = null;
        if (TextUtils.equals(payWay, "wechatpay")) {
            payTypeString = "wxpay";
        } else if (TextUtils.equals(payWay, "alipay")) {
            payTypeString = "alipay";
        }
        return payTypeString;
    }

    @Override
    public void onLoginNeeded() {
        // With no selected config, even the base class handling and the config refetch are
        // skipped.
        if (hasBeenDestroyed() || selectedConfig == null) {
            return;
        }
        super.onLoginNeeded();
        StatisticsReporter.getInstance().sendStatistic("buy_account", "buy_account_fail", false);
        RemoteConfigApi.fetchBuyAccountConfig(this);
        // The reported price is totalAmount cut down to an int, and at least 1. Example: 37.5
        // reports 37, and 0.5 reports 1.
        int price = 1;
        if (totalAmount > 1) {
            price = (int) totalAmount;
        }
        if (selectedConfig != null) {
            int count = getCount(selectedConfig.type);
            // Sent twice, once under the fixed event name and once under the config type, both
            // with false as the success flag. getPayType may be null here.
            ToutiaoReporter.reportPurchase("purchase_gg_account", count, getPayType(), false, price);
            ToutiaoReporter.reportPurchase(selectedConfig.type, getCount(selectedConfig.type), getPayType(), false, price);
        }
    }


    @Override
    public void onLogout() {
        super.onLogout();
        StatisticsReporter.getInstance().sendStatistic("buy_account", "buy_account_suc", false);

        // Records the purchase flag, then opens the purchase list page at BUY_URL plus "list" in
        // WebActivity, then refetches the config.
        PayPrefs.setHasBuyAccountBefore(true);
        Intent intent = WebActivity.newIntent(BUY_URL+"list","", false);
        startActivity(intent);
        RemoteConfigApi.fetchBuyAccountConfig(this);


        String payType = getPayType();
        // The purchase and channel reports are sent only when payWay maps to a known pay type, and
        // they carry true where onLoginNeeded carries false.
        if (!TextUtils.isEmpty(payType)) {
            int price = 1;
            if (totalAmount > 1) {
                price = (int) totalAmount;
            }
            if (selectedConfig != null) {
                ToutiaoReporter.reportPurchase("purchase_gg_account", getCount(selectedConfig.type), payType, true, price);
                ToutiaoReporter.reportPurchase(selectedConfig.type, getCount(selectedConfig.type), getPayType(), true, price);
                ToutiaoReporter.reportPurchaseChannel("purchase_gg_account", payType);
                ToutiaoReporter.reportPurchaseChannel(selectedConfig.type, payType);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Closes the screen without calling super.onBackPressed.
        finish();
    }


    public static Intent newIntent(String url, String title, boolean supportZoom) {
        // An empty default type makes selectByType pick the first config.
        return createIntent(url, title, supportZoom, "");
    }

    /**
     * Builds the intent from the application context, with ARG_LOAD_URL_NOW set to false and the
     * preselected type stored under DEFAULT_SELECT_ACCOUNT_KEY.
     */
    public static Intent createIntent(String url, String title, boolean supportZoom, String defaultAccountType) {
        Intent intent = new Intent(AppContext.getContext(), BuyAccountWebActivity.class);
        intent.putExtra("ARG_URL", url);
        intent.putExtra("ARG_TITLE", title);
        intent.putExtra("ARG_SUPPORT_ZOOM", supportZoom);
        intent.putExtra("ARG_LOAD_URL_NOW", false);
        intent.putExtra(DEFAULT_SELECT_ACCOUNT_KEY, defaultAccountType);
        return intent;
    }
}
