/*
 * Shows an agreement prompt whose description text carries two tappable ranges, each opening
 * WebActivity with a title from string resources. The constructor builds everything through
 * initViews. Confirm and cancel both go through onClick, which calls the matching listener if one
 * is set and then dismisses. Listeners may be set before or after construction, because they are
 * read only at click time.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;
import com.talrobex.gallara.ui.activity.WebActivity;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    public TextView descView;

    public TextView confirmView;
    public TextView cancelView;

    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;

    public AgreementDialog(Context context) {
        super(context, R.style.ConfirmDialogStyle);
        initViews(context);
    }

    public void initViews(Context context) {
        setContentView(R.layout.dialog_agreement);
        descView = findViewById(R.id.desc_second);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // The span offsets below index into the text parsed from this resource. The first covers
        // characters 2 to 6 and the second 9 to 14, so the tappable words must sit exactly there
        // in the string.
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.label_application_accept_jump));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialog.this.getContext().startActivity(WebActivity.newIntent("http://app.example/cms/protocol.html", AgreementDialog.this.getContext().getString(R.string.menu_fwxy)));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Calling super keeps the link colour that ClickableSpan applies, and only the
                // underline is turned off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 2, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialog.this.getContext().startActivity(WebActivity.newIntent("http://app.example/cms/private_protocol.html", AgreementDialog.this.getContext().getString(R.string.menu_yszc)));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 9, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        descView.setText(spannableStringBuilder);
        // A transparent highlight stops the TextView from painting a coloured block over a span
        // while it is pressed.
        descView.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView never passes taps on to the ClickableSpans.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        // With both outside touches and the back key unable to cancel, the dialog closes only
        // through its two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. Each one runs its listener, if set, before dismiss, so
        // the listener still sees the dialog showing.
        if (v == cancelView) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        } else if (v == confirmView) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
