/*
 * Lists one recipe's ingredients as checkbox rows and keeps the ticks in memory, keyed by row
 * position. Each click records the new tick and calls recipeDao.markYourRecipe with whether any
 * row is still ticked, so the recipe's mark follows the ticks. The ticks last only as long as this
 * adapter instance.
 */
package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.model.Ingredient;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

/**
 * Shows each Ingredient entry as a checkbox row tied to a single recipe.
 */
public class IngredientAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Ingredient> ingredients;
    /**
     * Positions never clicked read as false, and unticking stores false rather than removing the
     * key.
     */
    private SparseBooleanArray ticked = new SparseBooleanArray(); // ticked ingredients by position
    private Recipe recipe;
    private RecipeDao recipeDao;

    /**
     * recipeDao is passed in rather than built here, so the caller chooses which instance records
     * the mark.
     */
    public IngredientAdapter(Context context, ArrayList<Ingredient> ingredients, Recipe recipe, RecipeDao recipeDao) {
        this.context = context;
        this.ingredients = ingredients;
        this.recipe = recipe;
        this.recipeDao = recipeDao;
        this.inflater = LayoutInflater.from(context);
    }

    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameText;

        public IngredientViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.ingredient);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    @Override
    public int getItemCount() {
        Log.d("IngredientsAdapter", "getItemCount - size: " + ingredients.size());
        return ingredients.size();
    }

    public IngredientViewHolder createHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.checkbox_text_row, parent, false);
        final IngredientViewHolder holder = new IngredientViewHolder(itemView);

        Log.i("IngredientsAdapter", "onCreateViewHolder - ingredients: ");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIngredient((IngredientViewHolder)holder, position);
    }

    public void bindIngredient(IngredientViewHolder holder, final int position) {
        holder.nameText.setText(ingredients.get(position).getName());
        Log.i("IngredientsAdapter", "onBindViewHolder - ingredients: " + ingredients.get(position).getName());
        // A reused row shows the tick of the ingredient it now holds.
        holder.checkBox.setChecked(ticked.get(position));
        // The selected state mirrors the checked state, so any selector on the box shows the same
        // tick.
        holder.checkBox.setSelected(ticked.get(position));
        // Every click, whether checking or unchecking and on any row, marks the recipe while at
        // least one of its ingredients is ticked, and unmarks it when none is.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox)view;
                checkBox.setSelected(checkBox.isChecked());
                // position is the value captured at bind time, and its key stays in ticked after
                // unticking.
                ticked.put(position, checkBox.isChecked());
                // indexOfValue(true) searches values because unticked keys remain. With ticks at 0
                // and 3, unticking 0 gives {0:false,3:true}, which is a hit, so the mark stays;
                // unticking 3 as well gives -1 and unmarks the recipe.
                recipeDao.markYourRecipe(recipe, ticked.indexOfValue(true) >= 0);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }
}
