package com.dravonex.fastprint.framework.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base row holder. Subclasses bind their own item type, usually through an overload that the
 * Object form forwards to.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks the view up inside this row; null when the row has no view with that id.
     */
    public <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * Shows data in the row. The base row has nothing to show.
     */
    public void bindData(Object data) {
    }
}
