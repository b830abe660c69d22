/*
 * Backs an editable form list of step text fields, one per entry in steps. The given list is kept
 * and edited in place unless it is null or empty, in which case a new list holding one blank step
 * replaces it. addStep appends a blank step at the end, and bindStep numbers each field's hint by
 * its position.
 */
package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsaren.saladrecipes.R;

import java.util.ArrayList;

public class PostStepAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<String> steps;
    LayoutInflater inflater;

    public PostStepAdapter(Context context, ArrayList<String> steps) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Ensures the form shows at least one blank step field.
        if (steps != null && steps.size() > 0) {
            this.steps = steps;
        } else {
            this.steps = new ArrayList<>();
            this.steps.add("");
        }
    }

    @Override
    public int getItemCount() {
        Log.d("StepsAdapter", "getItemCount - size: " + steps.size());
        return steps.size();
    }

    public PostStepViewHolder createStepHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.post_step_row, parent, false);
        final PostStepViewHolder holder = new PostStepViewHolder(itemView);
        // Typed text is kept in steps, so a row bound again shows it.
        holder.stepInput.addTextChangedListener(new TypedTextKeeper(steps, holder));

        Log.i("StepsAdapter", "onCreateViewHolder - steps: ");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStep((PostStepViewHolder)holder, position);
    }

    public void bindStep(PostStepViewHolder holder, final int position) {
        // Numbering starts at one: the third row, position 2, shows Step #3.
        holder.stepInput.setHint("Step #" + (position + 1));
        // The watcher set in createStepHolder copies typed text back into steps.
        holder.stepInput.setText(steps.get(position));
    }

    public static class PostStepViewHolder extends RecyclerView.ViewHolder {
        EditText stepInput;

        public PostStepViewHolder(View view) {
            super(view);

            stepInput = view.findViewById(R.id.etPostStep);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createStepHolder(parent, i);
    }

    public void addStep() {
        // Appends and then notifies only the new last index, so existing rows are not rebound.
        steps.add("");
        notifyItemInserted(steps.size() - 1);
    }
}
