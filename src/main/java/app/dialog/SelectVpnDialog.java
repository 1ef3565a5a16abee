/*
 * Bottom-sheet DialogFragment that lists VPN line groups in a three-column grid and lets the user
 * pick one line or the no-boost view. It also shows VIP or trial status with a buy button. On
 * every start, groups come from VpnConfig sorted by route, and the selection comes from the
 * application's currentRoute. LinesAdapter marks the child whose group id and region match the
 * selected pair. Choices go to SelectListener, and a line is marked only when the listener returns
 * true.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.PayManager;
import app.log.Logger;
import app.menu.adapter.ExpandableAdapter;
import app.plugin.callback.VpnConfig;
import app.plugin.callback.VpnGroup;
import app.report2.StatisticsReporter;
import app.ui.widget.SpacingDecoration;
import app.ui.widget.VipManager;
import app.util2.TimeFormatter;

import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.ui.activity.VipPurchaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SelectVpnDialog extends DialogFragment {
    /**
     * Groups whose route equals this value show the VIP tag in their header.
     */
    public static final String VIP_TAG_TYPE = "2";
    public SelectListener listener;
    public LinesAdapter adapter;
    public TextView noBoostView;
    public TextView freeGameView;
    public Button buyButton;
    public TextView freeTimeView;
    public RecyclerView linesList;

    public SelectVpnDialog() {
        super();
        setStyle(STYLE_NORMAL, R.style.select_app_dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VipManager.getInstance().observeRemainingTime(this, this::updateVipStatus);
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Clearing the decor padding, together with MATCH_PARENT width and BOTTOM gravity, makes
        // the sheet run edge to edge along the bottom of the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View parent = inflater.inflate(R.layout.dialog_select_vpn, null);
        linesList = parent.findViewById(R.id.vpn_lines_list);
        noBoostView = parent.findViewById(R.id.vpn_select_state);
        noBoostView.setOnClickListener(v -> {
            StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_boost_select_item_click", "no_boost", false);
            // A null pair matches no child in bindChildViewHolder, so every line is shown
            // unselected. The listener then receives (null, null), and this choice is marked
            // whatever the listener returns.
            LinesAdapter.select(adapter, null);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onLineSelected(null, null);
            }
        });
        freeGameView = parent.findViewById(R.id.tv_free_game);
        freeTimeView = parent.findViewById(R.id.title_free_time);
        buyButton = parent.findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(v -> {
            StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_boost_select_item_click", "buy_vip", false);
            dismiss();
            startActivity(VipPurchaseActivity.createIntent());
        });
        initViews(parent);
        return parent;
    }

    private void initViews(View parent) {
        setCancelable(true);
        // Three columns, where getSpanSize gives a group title all 3 so each group starts on a new
        // row. For example, a group with 4 regions takes a title row, a row of 3 lines and a row
        // with 1.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemType(position) == ExpandableAdapter.ItemType.GROUP_TITLE ? 3 : 1;
            }
        });
        linesList.setLayoutManager(manager);
        linesList.addItemDecoration(new SpacingDecoration(getContext(), 15));
        // Starts with no groups; onStart supplies the sorted list.
        adapter = new LinesAdapter(null);
        linesList.setAdapter(adapter);
        // childPosition indexes the group's regions list, so region is the tapped line's name. The
        // statistic carries group name and region, and the selection moves only when the listener
        // accepts by returning true.
        adapter.setOnChildClickListener((itemView, holder, groupPosition, childPosition) -> {
            if (listener != null) {
                VpnGroup vpnGroup = adapter.getGroup(groupPosition);
                String region = vpnGroup.regions.get(childPosition);
                StatisticsReporter.getInstance().sendStatisticWithArray("main", "main_boost_select_item_click", new String[]{vpnGroup.name, region}, false);
                if (listener.onLineSelected(vpnGroup, region)) {
                    LinesAdapter.select(this.adapter, new Pair<>(vpnGroup.id, region));
                    this.adapter.notifyDataSetChanged();
                }
            }
        });
        // 覆盖 onCreateView 中为购买按钮设置的点击事件
        buyButton.setOnClickListener(v -> getContext().startActivity(VipPurchaseActivity.createIntent()));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e("onStart");
        // Each start reapplies the application's current route as the selection and reloads the
        // groups, so changes made while the dialog was stopped show on return.
        LinesAdapter.select(adapter, SuperBoostApplication.getInstance().currentRoute);
        adapter.update(buildLines());
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * When not logged in, only the prompt text changes and the buy button hides, while
     * freeTimeView keeps its previous visibility. With remaining at 0 the buy button shows, with
     * one text when PayManager reports the expired state and another otherwise. With time
     * remaining, a VIP user gets the buy button hidden and everyone else sees a countdown from
     * TimeFormatter.formatDurationHms.
     */
    private void updateVipStatus(long remaining) {
        Logger.e("updateVipStatus");
        if (!PayManager.getInstance().isLoggedIn()) {
            freeTimeView.setText("登录后免费体验");
            buyButton.setVisibility(View.GONE);
            return;
        }
        freeTimeView.setVisibility(View.VISIBLE);
        if (remaining == 0) {
            buyButton.setVisibility(View.VISIBLE);
            if (PayManager.getInstance().isExpiredState()) {
                freeTimeView.setText("vip已过期，立即续费");
            } else {
                freeTimeView.setText("免费试用结束，购买vip");
            }
        } else {
            if (PayManager.getInstance().isVip()) {
                buyButton.setVisibility(View.GONE);
                freeTimeView.setText("您享有vip专线特权");
            } else {
                buyButton.setVisibility(View.VISIBLE);
                freeTimeView.setText(String.format(Locale.getDefault(), "免费倒计时 %s", TimeFormatter.formatDurationHms(remaining)));
            }
        }
    }

    private ArrayList<VpnGroup> buildLines() {
        ArrayList<VpnGroup> groups = VpnConfig.getGroups();
        sortLines(groups);
        return groups;
    }

    /**
     * Unlike onStart, this keeps the loaded groups and only re-marks the current route.
     */
    public void refreshAdapter() {
        LinesAdapter.select(adapter, SuperBoostApplication.getInstance().currentRoute);
        adapter.notifyDataSetChanged();
    }

    public interface SelectListener {
        /**
         * Returning true accepts the choice and the dialog marks that line. A null group and name
         * come from the no-boost view.
         */
        boolean onLineSelected(VpnGroup group, String lineName);
    }

    private void sortLines(ArrayList<VpnGroup> groups) {
        // Sorts the list returned by VpnConfig.getGroups in place by string comparison, so routes
        // order lexicographically and "10" comes before "2".
        Collections.sort(groups, (o1, o2) -> o1.route.compareTo(o2.route));
    }

    public static class LinesAdapter extends ExpandableAdapter<VpnGroup, GroupViewHolder, ChildViewHolder> {

        /**
         * Pair of group id and region name, where null means nothing is selected.
         */
        public Pair<String, String> selectedLine;

        /**
         * Only stores the pair; callers must follow with notifyDataSetChanged or update for the
         * rows to redraw.
         */
        public static void select(LinesAdapter adapter, Pair<String, String> line) {
            adapter.setSelectedLine(line);
        }

        private void setSelectedLine(Pair<String, String> line) {
            selectedLine = line;
        }

        public LinesAdapter(List<VpnGroup> groups) {
            super(groups);
        }

        @Override
        public int countChildren(VpnGroup group) {
            // Each region in a group becomes one child row.
            return group.regions.size();
        }

        @NonNull
        @Override
        public GroupViewHolder createGroupViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(GroupViewHolder.GROUP_LAYOUT, parent, false);
            return new GroupViewHolder(v);
        }

        @NonNull
        @Override
        public ChildViewHolder createChildViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(ChildViewHolder.CHILD_LAYOUT, parent, false);
            return new ChildViewHolder(v);
        }

        @Override
        public void bindGroupViewHolder(GroupViewHolder vh, int groupPosition) {
            GroupViewHolder.getTitleView(vh).setText(getGroup(groupPosition).name);
            // TextUtils.equals accepts a null route, which simply hides the tag.
            if(TextUtils.equals(VIP_TAG_TYPE, getGroup(groupPosition).route)){
                GroupViewHolder.getVipTagView(vh).setVisibility(View.VISIBLE);
            }else{
                GroupViewHolder.getVipTagView(vh).setVisibility(View.GONE);
            }
        }

        @Override
        public void bindChildViewHolder(ChildViewHolder vh, int groupPosition, int childPosition, boolean visible) {
            String lineName = getGroup(groupPosition).regions.get(childPosition);
            ChildViewHolder.getNameView(vh).setText(lineName);
            // Both region and group id must match, so a region name shared by two groups is marked
            // only in the selected group. Both branches set the state because recycled holders
            // keep whatever they showed last.
            if (selectedLine != null && TextUtils.equals(lineName, selectedLine.second) && TextUtils.equals(selectedLine.first, getGroup(groupPosition).id)) {
                vh.itemView.setSelected(true);
            } else {
                vh.itemView.setSelected(false);
            }
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public static final
        @LayoutRes
        int GROUP_LAYOUT = R.layout.vpn_lines_title_layout;

        public static TextView getTitleView(GroupViewHolder holder) {
            return holder.titleView;
        }

        public static ImageView getVipTagView(GroupViewHolder holder) {
            return holder.vipTagView;
        }

        public TextView titleView;
        public ImageView vipTagView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.group_title);
            vipTagView = itemView.findViewById(R.id.group_vip_tag);
        }
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        public static final
        @LayoutRes
        int CHILD_LAYOUT = R.layout.select_vnp_lines_item;
        public TextView nameView;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.line_name);
        }

        public static TextView getNameView(ChildViewHolder holder) {
            return holder.nameView;
        }
    }
}
