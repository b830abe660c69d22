package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.model.Step;

import java.util.ArrayList;

/**
 * Shows a recipe's steps in order, each with a number label and a checkbox.
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    ArrayList<Step> steps;
    SparseBooleanArray ticked = new SparseBooleanArray(); // ticked steps by position
    Context context;
    LayoutInflater inflater;

    public StepAdapter(ArrayList<Step> steps, Context context) {
        // The list is not copied, and getItemCount needs it to be non-null.
        this.steps = steps;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // Holds the views of one step row
    public static class StepViewHolder extends RecyclerView.ViewHolder {

        TextView stepText, numberText;
        CheckBox checkBox;
        CharSequence numberLabel; // the label's text from the layout

        // constructor
        public StepViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            stepText = itemView.findViewById(R.id.step);
            numberText = itemView.findViewById(R.id.number);
            numberLabel = numberText.getText();


        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStepHolder(parent, viewType);
    }

    public StepViewHolder createStepHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.steps_row, parent, false);
        return new StepViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        bindStep(holder, position);
    }

    public void bindStep(StepViewHolder holder, final int position) {
        // bind the data to the ViewHolder
        holder.stepText.setText(steps.get(position).getText());
        // The displayed number is one-based: position 0 shows " 1" after the layout's label, also
        // when the row is reused for another step.
        holder.numberText.setText(holder.numberLabel + " " + (position + 1));
        // A reused row shows the tick of the step it now holds.
        holder.checkBox.setChecked(ticked.get(position));
        holder.checkBox.setSelected(ticked.get(position));


        //OnClick Listener for each CheckBox. When it is clicked, the CheckBox will be shown as selected/deselected
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                ticked.put(position, checkBox.isChecked());
                // Keeps the selected state equal to the checked state, for anything that reads
                // isSelected.
                if (checkBox.isChecked()) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }
            }
        });
    }

}
