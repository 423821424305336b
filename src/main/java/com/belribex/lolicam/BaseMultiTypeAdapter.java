/*
 * Generic RecyclerView adapter whose subclasses describe view types as ItemType pairs of view type
 * and layout. A holder is made by inflating the layout that matches the requested view type, and
 * one click listener is attached per holder. Binding passes the position, item view, type and item
 * to bindView. The type comes from getItemViewType, which subclasses override; RecyclerView's
 * default returns 0 for every position.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with several view types. Subclasses name the layout
 * of each type, pick the type of a position with getItemViewType and fill an item view in
 * bindView. A tap on an item view reports its position to itemClickListener.
 */
public abstract class BaseMultiTypeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Owned by the adapter: setData copies references into it, so later changes to the caller's
     * list are not seen.
     */
    public List<T> items = new ArrayList<>();
    public ItemClickListener itemClickListener;

    public BaseMultiTypeAdapter(Context context) {
    }

    public abstract ItemType[] createItemTypes();

    public abstract void bindView(int position, View itemView, int viewType, Object item);

    /** Replaces the items; notifies the list when refresh is true. */
    public void setData(List<T> data, boolean refresh) {
        // A null list empties the adapter.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // With refresh false, the caller must notify the RecyclerView itself before the next
        // layout.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If no type matches, 0 stays and inflate fails, so every type that getItemViewType
        // returns needs an ItemType entry.
        int layoutRes = 0;
        for (ItemType type : createItemTypes()) {
            // Every type is checked without breaking, so with duplicate view types the last entry
            // wins.
            if (type.viewType == viewType) {
                layoutRes = type.layoutRes;
            }
        }
        // Passing the parent with attachToRoot false lets the layout's LayoutParams apply while
        // RecyclerView adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after moves. NO_POSITION,
                // for an item being removed or a pending update, is ignored.
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createItemTypes runs anew for each holder creation, so it should return a fixed set.
        bindView(position, holder.itemView, getItemViewType(position), getItem(position));
    }
}
