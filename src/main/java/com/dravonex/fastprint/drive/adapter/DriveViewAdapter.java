/*
 * A RecyclerView adapter that lists MetaFile entries, each bound by a DriveViewItemHolder that
 * also receives the click listener; add and clearAll change the backing list and refresh the whole
 * view.
 */
package com.dravonex.fastprint.drive.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.databinding.ViewItemDriveBinding;
import com.dravonex.fastprint.models.MetaFile;

import java.util.ArrayList;
import java.util.List;

public class DriveViewAdapter extends RecyclerView.Adapter<DriveViewItemHolder> {

    private List<MetaFile> items = new ArrayList<>();

    /**
     * Each holder captures the listener when it is created, so it must be set before rows are laid
     * out; holders created earlier keep the old value.
     */
    private OnDriveClickListener onDriveClickListener;

    public void setOnDriveClickListener(OnDriveClickListener onDriveClickListener) {
        this.onDriveClickListener = onDriveClickListener;
    }

    /**
     * Each call triggers a full refresh, so adding N items one by one causes N full rebinds.
     */
    public void add(MetaFile file) {
        items.add(file);
        notifyDataSetChanged();
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DriveViewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the list, so the layout params declared on the item's root apply.
        ViewItemDriveBinding binding = ViewItemDriveBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new DriveViewItemHolder(binding, onDriveClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull DriveViewItemHolder holder, int position) {
        // The adapter position indexes the backing list directly, so the list's order is the
        // display order.
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnDriveClickListener {
        void onFolderClick(MetaFile folder);

        void onFileClick(MetaFile file);
    }

}
