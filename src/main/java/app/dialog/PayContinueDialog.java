/*
 * A full-screen dialog offering two choices after a payment, finish or continue, with the price
 * and payment type shown. Values set before the views are injected are kept in fields and applied
 * by initView; each button reports to a single PayOptionListener.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;

public class PayContinueDialog extends BaseFullDialog implements View.OnClickListener {
    public static final String WECHAT_PAY = "wechatpay";
    public static final String ALIPAY = "alipay";

    @ViewId(R.id.iv_close)
    public ImageView closeButton;
    @ViewId(R.id.btn_pay_finish)
    public Button finishButton;
    @ViewId(R.id.btn_pay_continue)
    public Button continueButton;
    @ViewId(R.id.tv_price)
    public TextView priceView;
    @ViewId(R.id.pay_type_label)
    public TextView payTypeLabel;


    /**
     * The only receiver of both choices; without it neither choice button does anything.
     */
    public PayOptionListener listener;

    /** Kept for initView: callers set them before the first show(), before the views exist. */
    public String payType;
    public int payTypeIcon;
    public String priceText;

    /**
     * Does nothing for an empty payType. iconId is drawn left of the text.
     */
    public void setPayTypeLabel(String payType, int iconId) {
        // The return comes before the fields are stored, so an empty type keeps the previous label
        // and icon.
        if (TextUtils.isEmpty(payType)) {
            return;
        }
        this.payType = payType;
        this.payTypeIcon = iconId;
        // Before initView injects the views the label is null, so only the fields are stored and
        // initView applies them.
        if (payTypeLabel != null) {
            payTypeLabel.setText(payType);
            payTypeLabel.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        }
    }

    public interface PayOptionListener {
        void onContinue();

        void onFinish3();
    }

    public PayContinueDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_pay_continue);
        ViewInjector.inject(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);


        closeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // Reapplies values that setPayTypeLabel and setPriceText stored before the views existed.
        if (payType != null) {
            setPayTypeLabel(payType, payTypeIcon);
        }
        if (priceText != null) {
            priceView.setText(priceText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.btn_pay_finish:
                // The dialog closes only after a listener has handled the choice; the close button
                // closes it in any case.
                if (listener != null) {
                    listener.onFinish3();
                    this.dismiss();
                }
                break;
            case R.id.btn_pay_continue:
                if (listener != null) {
                    listener.onContinue();
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setListener(PayOptionListener listener) {
        this.listener = listener;
    }

    /**
     * Same pattern as setPayTypeLabel: stored always, shown now only if the view already exists.
     */
    public void setPriceText(String price) {
        priceText = price;
        if (priceView != null) {
            priceView.setText(price);
        }
    }
}
