/*
 * Dialog that asks the user to install a 32-bit plugin for a named app. The description is built
 * from a string resource template, and the install and close actions are whatever listeners the
 * caller passes to the two setters.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

/**
 * 安装32位插件
 */
public class Install32BitDialog extends ScaledDialog {

    public TextView statusView;
    public ImageView closeButton;
    public Button installButton;

    public Context context;
    public String appName;


    public Install32BitDialog(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    private void initViews(Context context){

        this.context = context;
        setContentView(R.layout.dialog_install_32_bit_plugin);
        closeButton = findViewById(R.id.iv_close);
        statusView = findViewById(R.id.tv_vip_status);
        installButton = findViewById(R.id.btn_install);

        // The back key closes it; touches outside do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Formats the template with the name, using "app" when the name is null or empty. It relies on
     * the context stored by initViews, so the constructor must have run.
     */
    public void setDescription(String name) {

        if (TextUtils.isEmpty(name)) {
            name = "app";
        }

        String template = context.getString(R.string.install_32_bit_plugin_desc);
        String text = String.format(template, name);

        statusView.setText(text);
    }

    public void setInstallListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }
}
