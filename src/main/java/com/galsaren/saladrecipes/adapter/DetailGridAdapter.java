/*
 * Shows a grid of label and value pairs taken from two parallel lists; the label at a position is
 * paired with the value at the same position.
 */
package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;

import java.util.ArrayList;

public class DetailGridAdapter extends RecyclerView.Adapter {
    private Context context;
    ArrayList<String> values;
    ArrayList<String> labels;
    LayoutInflater inflater;

    public DetailGridAdapter(Context context, ArrayList<String> labels, ArrayList<String> values) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        // The row count follows values, so labels must hold at least as many entries as values.
        return values.size();
    }

    public DetailViewHolder createDetailHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context rather than the stored inflater, and leaves attaching
        // to the RecyclerView.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_detail, parent, false);
        return new DetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetail((DetailViewHolder) holder, position);
    }

    /**
     * Binding sets both texts every time, so a recycled holder never keeps an earlier row's
     * content.
     */
    public void bindDetail(DetailViewHolder holder, final int position) {
        holder.infoText.setText(labels.get(position));
        holder.detailText.setText(values.get(position));
    }

    /**
     * Holds the two text views, found once when the row is inflated.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView infoText;
        TextView detailText;

        public DetailViewHolder(View view) {
            super(view);
            detailText = view.findViewById(R.id.info_text_detail);
            infoText = view.findViewById(R.id.info_text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createDetailHolder(parent, i);
    }
}
