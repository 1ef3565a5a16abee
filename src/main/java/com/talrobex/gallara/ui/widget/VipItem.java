/*
 * Displays one price card with a title, a current price and a struck-through old price, inflated
 * from a layout and filled through setters.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrobex.gallara.R;

public class VipItem extends ConstraintLayout {
    public TextView priceView;
    public TextView oldPriceView;
    public TextView titleView;

    public VipItem(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public VipItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public VipItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }


    private void initView(Context context,AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.vip_card_item,this);
        priceView = findViewById(R.id.tv_price);
        oldPriceView = findViewById(R.id.tv_old_price);
        titleView = findViewById(R.id.tv_title);
        // ORs in the strike-through flag so the paint keeps its other flags; set once here, it
        // applies to every text set later.
        oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setOldPrice(String oldPrice){
        oldPriceView.setText(oldPrice);
    }


    public void setPrice(String price){
        priceView.setText(price);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * Sets all three fields at once; here the title is a string resource id, while setTitle takes
     * text.
     */
    public void setPriceInfo(String price, String oldPrice,int title){
        priceView.setText(price);
        oldPriceView.setText(oldPrice);
        titleView.setText(title);
    }
}
