/*
 * VIP subscription prompt. The caller fills in the title, price and icon and attaches the action
 * and close listeners through the setters, each of which writes straight into a view found when
 * the dialog is built.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppContext;

import com.talrobex.gallara.R;

/**
 * VIP订阅，提示框
 */
public class VipSubscribeDialog extends ScaledDialog {

    public TextView titleView;
    public TextView closeView;
    public TextView priceView;
    public ImageView iconView;
    public RelativeLayout actionView;

    public Context context;

    public VipSubscribeDialog(Context context) {
        super(context);
        initViews(context);

    }

    /**
     * The setters dereference these views, so the lookups must run in the constructor before any
     * setter is called.
     */
    private void initViews(Context context){

        setContentView(R.layout.dialog_vip_subscribe);
        this.context = context;
        titleView = findViewById(R.id.tv_title);
        closeView = findViewById(R.id.tv_close);
        priceView = findViewById(R.id.tv_price);
        iconView = findViewById(R.id.iv_icon);
        actionView = findViewById(R.id.ll_action);


        // Outside touches do not close it; the back-key behaviour is not changed here.
        setCanceledOnTouchOutside(false);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setActionListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    /**
     * resId must name a drawable; it is resolved through the application context from AppContext,
     * not the dialog's own context.
     */
    public void setIcon(int resId) {
        iconView.setImageDrawable(AppContext.getContext().getResources().getDrawable(resId));
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
