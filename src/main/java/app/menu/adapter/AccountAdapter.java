/*
 * RecyclerView adapter that shows Profile objects as rows with a nickname and a check mark, which
 * is visible only where the profile's vip flag is true. It serves one view type: getItemViewType
 * returns itemViewType for every valid position, and onCreateViewHolder inflates an
 * AccountViewHolder for that type. The holder reads the adapter's accounts list at bind time and
 * reports row taps to the OnAccountClickListener set on the adapter. setSelectedAccount rewrites
 * the vip flags so that at most one row is checked, then redraws everything.
 */
package app.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.model.Profile;

import com.talrobex.gallara.R;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.BaseAccountViewHolder> {

    public Context context;
    public List<Profile> accounts;
    /**
     * View type returned for valid rows; onCreateViewHolder builds a holder only when it is given
     * this same value.
     */
    public int itemViewType = 1;
    public OnAccountClickListener listener;

    public AccountAdapter(List<Profile> accounts, Context context) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < accounts.size()) {
            return itemViewType;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseAccountViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The current listener is passed on each bind, so a listener set later reaches rows once
        // they are rebound.
        holder.bind(position, listener);
    }

    @Override
    public BaseAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_google_account, parent, false);
            return new AccountViewHolder(v);
        }
        return null;
    }

    public void setSelectedAccount(Profile account, boolean isVip) {
        for (int i = 0; i < accounts.size(); i++) {
            Profile accountTemp = accounts.get(i);
            // Profiles are compared by reference, not with equals(), so a profile that is not one
            // of the list's own objects leaves every row unchecked. E.g. with three profiles and
            // the second passed with isVip true, the flags become false, true, false.
            if (account == accountTemp) {
                accountTemp.vip = isVip;
            } else {
                accountTemp.vip = false;
            }
        }

        notifyDataSetChanged();

    }

    public abstract static class BaseAccountViewHolder extends RecyclerView.ViewHolder {

        public BaseAccountViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position, OnAccountClickListener listener);
    }

    /**
     * Non-static so that bind can read the adapter's accounts list.
     */
    public class AccountViewHolder extends BaseAccountViewHolder {

        public TextView nameText;
        public ImageView checkMark;
        public View itemView;
        public AccountViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = itemView.findViewById(R.id.tv_account);
            checkMark = itemView.findViewById(R.id.iv_checked_mark);
        }

        @Override
        public void bind(final int position, final OnAccountClickListener listener) {
            final Profile account = accounts.get(position);
            nameText.setText(account.nickname);
            if (account.vip) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, and the closure holds the account and
            // position from that bind, so a tap reports the row's data as last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAccountClick(account, position);
                    }
                }
            });
        }
    }

    public void setOnAccountClickListener(OnAccountClickListener listener) {
        this.listener = listener;
    }

    public interface OnAccountClickListener {
        void onAccountClick(Profile account, int position);
    }
}
