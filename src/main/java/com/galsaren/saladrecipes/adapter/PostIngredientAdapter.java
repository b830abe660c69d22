/*
 * Backs an editable form list of ingredient text fields, one field per entry in ingredients. The
 * given list object is kept and edited in place, so the caller reads typed ingredients from its
 * own list. With a null or empty list, a fresh list holding one blank entry is used instead.
 * addIngredient appends a blank field at the end.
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

public class PostIngredientAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<String> ingredients;
    LayoutInflater inflater;

    public PostIngredientAdapter(Context context, ArrayList<String> ingredients) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null or empty list still gives one blank field, so the form never opens without an
        // input row.
        if (ingredients != null && ingredients.size() > 0) {
            this.ingredients = ingredients;
        } else {
            this.ingredients = new ArrayList<>();
            this.ingredients.add("");
        }
    }

    @Override
    public int getItemCount() {
        Log.d("IngredientsAdapter", "getItemCount - size: " + ingredients.size());
        return ingredients.size();
    }

    public PostIngredientViewHolder createIngredientHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.post_ingredient_row, parent, false);
        final PostIngredientViewHolder holder = new PostIngredientViewHolder(itemView);
        // Typed text is kept in ingredients, so a row bound again shows it.
        holder.ingredientInput.addTextChangedListener(new TypedTextKeeper(ingredients, holder));

        Log.i("IngredientsAdapter", "onCreateViewHolder - ingredients: ");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIngredient((PostIngredientViewHolder)holder, position);
    }

    public void bindIngredient(PostIngredientViewHolder holder, final int position) {
        // Hints count from one, so position 0 shows Ingredient #1.
        holder.ingredientInput.setHint("Ingredient #" + (position + 1));
        // Fills the field; the watcher set in createIngredientHolder writes typed text back.
        holder.ingredientInput.setText(ingredients.get(position));
    }

    public static class PostIngredientViewHolder extends RecyclerView.ViewHolder {
        EditText ingredientInput;

        public PostIngredientViewHolder(View view) {
            super(view);

            ingredientInput = view.findViewById(R.id.etPostIngredient);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createIngredientHolder(parent, i);
    }

    public void addIngredient() {
        // After adding, the new entry's index is size minus one; growing from two entries to three
        // notifies index 2.
        ingredients.add("");
        notifyItemInserted(ingredients.size() - 1);
    }
}
