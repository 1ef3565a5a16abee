/*
 * Builds one launcher grid cell holding an icon, a name, a corner mark, a mask and a circular
 * progress label, and fills it from an AppItemModel. setData shows either an add-folder
 * placeholder or the app's icon and alias. When the package can be resolved, the icon comes from
 * the model's drawable with rounded corners; otherwise it is a blurred image loaded from the icon
 * URL. Download progress is refreshed separately through setNewAppItem.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.util2.ImageLoadUtil;
import app.util2.ImageUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

/**
 * Description:
 * 桌面列表Item控件
 * <p>
 * 包含App图标、App名、右上角角标view
 */

public class LauncherItemView extends LinearLayout {

    public ImageView iconView;
    public TextView nameView;
    public CornerMarkView cornerMark;
    public RelativeLayout iconLayout;
    public RelativeLayout maskLayout;

    public CircleProgressLabel progressLabel;

    public LauncherItemView(Context context) {
        this(context, null);
    }

    public LauncherItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_device_rcmd_gird_item, this, true);
        iconView = view.findViewById(R.id.iv_appicon);
        nameView = view.findViewById(R.id.tv_appname);
        cornerMark = view.findViewById(R.id.tv_corner_mark);
        iconLayout = view.findViewById(R.id.layout_icon);
        maskLayout = view.findViewById(R.id.rl_mask);
        progressLabel = view.findViewById(R.id.download_progress);
    }

    public void setNewAppItem(NewAppAddItemModel newAppItem){
        progressLabel.refreshState(newAppItem);
    }

    public RelativeLayout getAppIconLayout() {
        return iconLayout;
    }

    public ImageView getAppIconView() {
        return iconView;
    }

    public TextView getAppNameView() {
        return nameView;
    }

    /**
     * A null model leaves the cell unchanged.
     */
    public void setData(AppItemModel appModel) {
        if (appModel == null) {
            return;
        }

        // The mask is hidden and the corner mark set to GONE on every bind, so both branches start
        // from the same look.
        maskLayout.setVisibility(View.GONE);
        // 设置App图标
        if (appModel.isAddSymbol) {
            iconView.setImageResource(R.drawable.ic_add_folder);
            // INVISIBLE, unlike GONE, keeps the name's space in the layout.
            nameView.setVisibility(View.INVISIBLE);
            cornerMark.setVisibility(GONE);
            // This tag marks the cell as the add placeholder; the other branch sets it back to
            // false, so a reused view does not keep a stale true.
            setTag(R.id.plus_sign_tag, true);
        } else {
            setTag(R.id.plus_sign_tag, false);
            //检测Vapp App否已经可以打开状态
            PackageSetting setting = VirtualCore.get().getPackageSetting(appModel.pkgName);
            // Counts as resolvable when the virtual core has no setting for the package, or has
            // one whose appMode is not 0; a setting with appMode 0 sends the icon to the blurred
            // URL path.
            boolean resolvable = setting == null || setting.appMode != 0;
            Drawable drawable = appModel.getLogoDrawable();
            // Without a resolvable package or a drawable, the blurred URL image is loaded only if
            // the URL is non-empty; otherwise the icon view is not touched.
            if (resolvable && drawable != null) {
                // If converting or rounding the drawable throws, the code falls back to the
                // blurred URL image.
                try {
                    RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), ImageUtils.toBitmap(drawable));
                    // The radius is 10 dp using the system display density: density 3.0 gives 30
                    // px.
                    bitmapDrawable.setCornerRadius(10 * Resources.getSystem().getDisplayMetrics().density);
                    iconView.setImageDrawable(bitmapDrawable);
                } catch (Exception e) {
                    //模糊图标
                    ImageLoadUtil.loadBlurImage(iconView, appModel.iconUrl, true);
                }
            } else if (!TextUtils.isEmpty(appModel.iconUrl)) {
                //模糊图标
                ImageLoadUtil.loadBlurImage(iconView, appModel.iconUrl, true);
            }
            nameView.setText(appModel.getAlias());
            // 设置App名称
            nameView.setVisibility(View.VISIBLE);
            cornerMark.setVisibility(GONE);
        }
    }
}
