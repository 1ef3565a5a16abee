package app.menu.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * recyclerView点击回调
 */
public interface ViewHolderClickListener {

    /**
     * 单击事件
     */
    void onItemClick(View view, RecyclerView.ViewHolder holder, int pos, int extra);
}
