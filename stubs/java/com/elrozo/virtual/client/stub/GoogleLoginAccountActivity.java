// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.client.stub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.virtual.client.model.account.AccountManagerHelper;

/**
 * Signs a Google account into the virtual space: the user types the account's address, and on
 * "Add" it becomes an account of type "com.google" of the virtual user (extra "user_id", default
 * 0). Finishes with RESULT_OK and the account's name and type (AccountManager.KEY_ACCOUNT_NAME /
 * KEY_ACCOUNT_TYPE), or RESULT_CANCELED. The views carry the tags "account_name", "add" and
 * "cancel".
 */
public class GoogleLoginAccountActivity extends Activity {
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String EXTRA_USER_ID = "user_id";

    private EditText nameView;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent() != null ? getIntent().getIntExtra(EXTRA_USER_ID, 0) : 0;

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Sign in with your Google account");
        title.setTextSize(18);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nameView = new EditText(this);
        nameView.setTag("account_name");
        nameView.setHint("Email");
        nameView.setSingleLine(true);
        nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String preset = getIntent() != null ? getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (preset != null) {
            nameView.setText(preset);
        }
        root.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button add = new Button(this);
        add.setTag("add");
        add.setText("Add");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(cancel, half);
        buttons.addView(add, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** Adds the typed account; an address that is not an email is refused with an error. */
    void submit() {
        String name = nameView.getText() == null ? "" : nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name) || !Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
            nameView.setError("Enter an email address");
            return;
        }
        Account account = new Account(name, ACCOUNT_TYPE);
        AccountManagerHelper.getInstance().addAccount(userId, account);
        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
