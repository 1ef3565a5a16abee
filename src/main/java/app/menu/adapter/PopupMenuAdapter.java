/*
 * Adapter for a popup menu list built from Size entries, one row per entry. getView inflates a row
 * only when no recycled view is given, and it keeps the row's ViewHolder in the view's tag so
 * reused rows skip the lookups. Each entry's width is used as a drawable resource, its height as a
 * string resource, and clipped decides whether the vip badge shows.
 */
package app.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppContext;
import app.user.model.Size;

import com.talrobex.gallara.R;

import java.util.List;

public class PopupMenuAdapter extends BaseAdapter {

    public List<Size> items;

    public PopupMenuAdapter(List<Size> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for its items.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Size item = items.get(position);

        if (convertView == null) {

            // attachToRoot is false: the parent supplies layout parameters, and the list view adds
            // the row itself.
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.popup_menu_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(item);

        return convertView;
    }

    public final class ViewHolder {

        public View itemView;

        public ImageView iconView;
        public TextView titleView;
        public ImageView vipView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.vipView = itemView.findViewById(R.id.iv_vip);
        }

        /**
         * Sets all three views every time, so a recycled row keeps nothing from its previous
         * entry.
         */
        public void bind(Size item) {

            //icon
            iconView.setImageDrawable(AppContext.getContext().getResources().getDrawable(item.width));

            //title
            titleView.setText(AppContext.getContext().getResources().getString(item.height));

            //vip
            vipView.setVisibility(item.clipped ? View.VISIBLE : View.GONE);
        }

    }
}
