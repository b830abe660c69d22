/*
 * Shows names with checkboxes, keeping names and ids as parallel lists and the ticked entries in
 * selectedIds and selectedNames. The ticks are matched by id, so a tick follows its entry as rows
 * move. update reconciles the shown list with a new one in three ordered passes (insert, remove,
 * then move), and each single change notifies the RecyclerView so rows animate. Callers read the
 * ticks through getSelectedIds and getSelectedNames.
 */
package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;

import java.util.ArrayList;

public class CheckBoxAdapter extends RecyclerView.Adapter {
    /**
     * The same index in names and ids is the same entry. Every mutator below changes both, while
     * setNames and setIds each replace one list alone, so callers must give them equal lengths.
     */
    ArrayList<String> names;
    ArrayList<Integer> ids;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Ticks in click order; an id and its name are added and removed together.
     */
    ArrayList<String> selectedNames;
    ArrayList<Integer> selectedIds;

    public CheckBoxAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        names = new ArrayList<String>();
        ids = new ArrayList<Integer>();

        selectedIds = new ArrayList<>();
        selectedNames = new ArrayList<String>();
    }

    public static class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView label;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.ingredient);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public CheckBoxViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.checkbox_text_row, parent, false);
        return new CheckBoxViewHolder(view);
    }

    public void insert(int position, String text, Integer id) {
        names.add(position, text);
        ids.add(position, id);

        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckBoxViewHolder) holder, position);
    }

    public void bindItem(CheckBoxViewHolder holder, final int position) {
        holder.label.setText(names.get(position));
        // A reused row shows the tick of the category it now holds.
        if (selectedIds != null) {
            // The selected state carries the tick and setChecked below copies it, so both stay
            // equal after binding.
            holder.checkBox.setSelected(selectedIds.contains(ids.get(position)));
        } else {
            holder.checkBox.setSelected(false);
        }
        holder.checkBox.setChecked(holder.checkBox.isSelected());

        // The listener reads the row's position when the box is clicked, so a row that a filter
        // moved without binding it again still ticks its own id.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (!selectedIds.contains(ids.get(position))) {
                    selectedIds.add(ids.get(position));
                    selectedNames.add(names.get(position));
                } else {
                    // ids.get returns an Integer, so this removes by value; passing a plain int
                    // would remove by index instead.
                    selectedIds.remove(ids.get(position));
                    selectedNames.remove(names.get(position));
                }
            }
        });
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    /**
     * Example: shown ids [1,2,3], new ids [3,4]. addNew inserts 4 at index 1, giving [1,4,2,3];
     * removeMissing drops 2 and 1, giving [4,3]; moveExisting moves 4 from index 0 to index 1,
     * giving [3,4].
     */
    public void update(ArrayList<String> names, ArrayList<Integer> ids) {
        addNew(names, ids);
        removeMissing(names, ids);
        moveExisting(names, ids);
    }

    private void removeMissing(ArrayList<String> names, ArrayList<Integer> ids) {
        // Walks backwards so each removal shifts only entries already visited.
        for (int i = this.names.size() - 1; i >= 0; i--) {
            Integer id = this.ids.get(i);
            if (!ids.contains(id)) {
                removeAt(i);
            }
        }
    }

    private void addNew(ArrayList<String> names, ArrayList<Integer> ids) {
        // Inserting at i stays in range when the new ids are distinct: every earlier new entry is
        // either already present or was just inserted, so the list holds at least i entries.
        for (int i = 0, count = names.size(); i < count; i++) {
            Integer id = ids.get(i);
            String name = names.get(i);
            if (!this.ids.contains(id)) {
                insert(i, name, id);
            }
        }
    }

    private void moveExisting(ArrayList<String> names, ArrayList<Integer> ids) {
        // Walks the new order from the end, moving each id to its target index; after
        // removeMissing, both lists hold the same ids.
        for (int toPosition = names.size() - 1; toPosition >= 0; toPosition--) {
            int fromPosition = -1;
            Integer id = ids.get(toPosition);
            if (-1 < (fromPosition = this.ids.indexOf(id)) && fromPosition != toPosition) {
                move(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes and then re-inserts, so toPosition is an index in the list after removal, which
     * matches notifyItemMoved.
     */
    public void move(int fromPosition, int toPosition) {
        String fromName = names.remove(fromPosition);
        int fromId = ids.remove(fromPosition);

        names.add(toPosition, fromName);
        ids.add(toPosition, fromId);

        notifyItemMoved(fromPosition, toPosition);
    }

    public void removeAt(int position) {
        names.remove(position);
        ids.remove(position);

        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    /**
     * Returns the adapter's own list, so the caller sees later ticks and any change it makes
     * alters the selection.
     */
    public ArrayList<String> getSelectedNames() {
        return selectedNames;
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }
}
