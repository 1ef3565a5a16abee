/*
 * A full-screen dialog that shows one SKU's price and lets the user choose between two payment
 * methods before paying. onStart rebuilds the method list each time from PayMethodHelper,
 * inflating each method's row once and reusing it. Radio buttons are kept mutually exclusive by
 * hand, and the pay button reports the selected SKU and method type to a single PayListener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.PayMethodHelper;
import app.util2.PayMethodHelper.PayMethod;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;
import app.account.sku.SkuItem;

import com.talrobex.gallara.R;

import java.util.List;

public class PaySkuDialog extends BaseFullDialog implements View.OnClickListener {
    public static final String WECHAT_PAY = "wechatpay";
    public static final String ALIPAY = "alipay";

    @ViewId(R.id.iv_close)
    public ImageView closeButton;
    @ViewId(R.id.btn_pay)
    public Button payButton;
    /**
     * The method rows are inflated in code, not injected, so they and their radios stay null until
     * onStart needs them.
     */
    public RelativeLayout wechatItem;
    public RelativeLayout alipayItem;
    @ViewId(R.id.tv_price)
    public TextView priceView;
    public RadioButton wechatRadio;
    public RadioButton alipayRadio;
    @ViewId(R.id.pay_container)
    public LinearLayout payContainer;

    public PayListener listener;
    /**
     * Set by showSkuInfo or showSkuPrice and passed unchanged to onPay.
     */
    public SkuItem selectedSku;

    public interface PayListener {
        /**
         * @param sku
         * @param payType ("wechatpay", "alipay")
         */
        void onPay(SkuItem sku, String payType);
    }

    public PaySkuDialog(Context context) {
        super(context);
    }

    /**
     * Inflates the row only on first use and keeps it, so later onStart calls add the same view
     * instances again.
     */
    private void ensureAlipayItem() {
        if (alipayItem == null) {
            alipayItem = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.alipay_item_layout, null);
            alipayRadio = alipayItem.findViewById(R.id.ali_pay_radio);
            alipayItem.setOnClickListener(this);
        }
    }

    private void ensureWechatItem() {
        if (wechatItem == null) {
            wechatItem = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.wechat_item_layout2, null);
            wechatRadio = wechatItem.findViewById(R.id.wechat_pay_radio);
            wechatItem.setOnClickListener(this);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_pay_sku);
        ViewInjector.inject(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        if (priceText != null) {
            priceView.setText(priceText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ali_pay:
                selectAlipay();
                break;
            case R.id.rl_wechat://wechatpay
                selectWechat();
                break;
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.btn_pay:
                if (listener != null) {
                    // The wechat type is chosen only when its radio exists and is checked; every
                    // other case, including neither row inflated, reports the alipay type.
                    String payType = wechatRadio != null && wechatRadio.isChecked() ? WECHAT_PAY : ALIPAY;
                    listener.onPay(selectedSku, payType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the two known methods change the radios; any other value leaves them as they are.
     */
    private void setPayMethodChecked(PayMethod method) {
        if (method == PayMethod.AILIAPY) {
            setWechatChecked(false);
        } else if (method == PayMethod.WECHAT) {
            setWechatChecked(true);
        }
    }

    // 微信与支付宝互斥选中
    private void setWechatChecked(boolean checked) {
        if (wechatRadio != null) {
            wechatRadio.setChecked(checked);
        }
        if (alipayRadio != null) {
            alipayRadio.setChecked(!checked);
        }
    }

    /**
     * Does nothing when already checked, and clears the other radio only if that row has been
     * inflated.
     */
    private void selectAlipay() {
        if (alipayRadio != null) {
            if (!alipayRadio.isChecked()) {
                alipayRadio.setChecked(true);
                if (wechatRadio != null) {
                    wechatRadio.setChecked(false);
                }
            }
        }
    }

    private void selectWechat() {
        if (wechatRadio != null) {
            if (!wechatRadio.isChecked()) {
                wechatRadio.setChecked(true);
                if (alipayRadio != null) {
                    alipayRadio.setChecked(false);
                }
            }

        }
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * Callers set the price before the first show(), when priceView is not injected yet; initView
     * applies the kept text.
     */
    public String priceText;

    public void setPriceText(String price) {
        priceText = price;
        if (priceView != null) {
            priceView.setText(price);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are removed first because the rows are reused, and adding a view that still has a
        // parent throws IllegalStateException.
        payContainer.removeAllViews();
        List<PayMethod> payMethods = PayMethodHelper.getPayMethods();
        // With no list from the helper, both rows are shown, alipay first, and alipay is
        // preselected.
        if (payMethods == null || payMethods.isEmpty()) {
            ensureAlipayItem();
            ensureWechatItem();

            payContainer.addView(alipayItem);
            payContainer.addView(wechatItem);
            setPayMethodChecked(PayMethod.AILIAPY);
        } else {
            // Rows appear in list order; entries other than the two known methods are skipped.
            for (PayMethod method : payMethods) {
                if (method == PayMethod.AILIAPY) {
                    ensureAlipayItem();
                    payContainer.addView(alipayItem);
                } else if (method == PayMethod.WECHAT) {
                    ensureWechatItem();
                    payContainer.addView(wechatItem);
                }
            }
            // The first listed method is preselected, for example [WECHAT, AILIAPY] shows wechat
            // on top and checks it.
            setPayMethodChecked(payMethods.get(0));
        }
    }

    /**
     * Formats count, name and price: count 3, name "X", price "9.9" gives "3个X 9.9元"; %d requires
     * an integral count.
     */
    public void showSkuInfo(SkuItem item) {
        selectedSku = item;
        setPriceText(String.format("%d个%s %s元", item.count, item.name, item.price));
    }

    /**
     * Formats months and price: months 12, price "98" gives "12个月VIP 98元".
     */
    public void showSkuPrice(SkuItem item) {
        selectedSku = item;
        setPriceText(String.format("%d个月VIP %s元", item.months, item.price));
    }
}
