/*
 * Feeds the look strip. Its item count is the list's size. Each row is the inflated filter_item
 * view, used directly as a TextView that shows its own position number. A click passes that row's
 * current adapter position to the listener.
 */
package com.galnovik.rainbow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one row per look, labelled with the look's number (0 is the picture unchanged). A tap
 * reports the row's position to the listener.
 */
public class Filters_Adapter extends RecyclerView.Adapter<Filters_Adapter.MyViewHolder> {

    public interface FiltersAdapterListener {
        void FilterOnClick(View v, int position);
    }

    /**
     * Only the list's size is read; its items are never used.
     */
    private List<Filters_attributes> filtersList;
    private FiltersAdapterListener listener;
    private Context context;

    public Filters_Adapter(List<Filters_attributes> filtersList, FiltersAdapterListener listener, Context context) {
        this.filtersList = filtersList;
        this.listener = listener;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        MyViewHolder(View view) {
            super(view);
            // The filter_item layout's root must be a TextView, or this cast throws
            // ClassCastException.
            name = (TextView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects the holder's
                    // current binding rather than the position it was created for.
                    listener.FilterOnClick(v, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The label comes from the position alone, not from the list item.
        holder.name.setText(String.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return filtersList.size();
    }
}
