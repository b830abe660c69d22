package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.activity.DetailActivity;
import com.galsaren.saladrecipes.model.Recipe;
import com.galsaren.saladrecipes.image.AssetChecker;
import com.galsaren.saladrecipes.image.RecipeImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the RecyclerView of recipes.
 *
 */
public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {

    /**
     * The same list object the caller passed in, not a copy, so outside changes to it show up
     * here. recipeIds must be kept index-for-index in step with it.
     */
    ArrayList<Recipe> recipes;
    // the id of each recipe, in the same order as the recipes list
    ArrayList<Integer> recipeIds;
    protected Context context;
    LayoutInflater inflater;
    private String imageDir;
    AssetChecker assetChecker;
    RecipeImageLoader imageLoader;

    public RecipeAdapter(Context context, ArrayList<Recipe> recipes) {
        // supply the data items
        this.recipes = recipes;
        // A null list gives an empty id list here, while recipes stays null until getItemCount
        // replaces it.
        this.recipeIds = extractIds(recipes);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageDir = context.getString(R.string.ip_image);
        this.assetChecker = new AssetChecker(context);
        this.imageLoader = new RecipeImageLoader(context, 300, 125);
        Log.i("RVrecipeAdapter", "contructor has been called");
    }

    // Holds the views of one recipe row
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is set from the bind argument on every bind.
         */
        int position; // position this holder was last bound to
        ImageView thumbnail;
        TextView titleText;
        CardView cardView;

        // constructor
        public RecipeViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            titleText = itemView.findViewById(R.id.textView4);
            cardView = itemView.findViewById(R.id.card);
        }

    }

    /**
     * Remove the items whose IDs are not in the new list of IDs.
     *
     * @param newRecipes. Recipes to use to replace the contents of the ArrayList.
     * @param newIds.     IDs corresponding to the recipes to use to replace the contents of the ArrayList.
     */
    private void removeMissing(ArrayList<Recipe> newRecipes, ArrayList<Integer> newIds) {

        // Walks from the end so that removing index i never shifts an index still to be checked.
        for (int i = recipes.size() - 1; i >= 0; i--) {
            if (!newIds.contains(recipeIds.get(i))) {
                removeItem(i);
            }
        }

    }

    /**
     * Add items from the new newRecipes list that are not in the original recipes list.
     *
     * @param newRecipes. Recipes to use to replace the contents of the ArrayList.
     */
    private void insertMissing(ArrayList<Recipe> newRecipes) {

        int size = newRecipes.size();

        // Each missing recipe is inserted at its index in the new list, so later positions in the
        // new list still line up with where they will end up.
        for (int i = 0; i < size; i++) {
            Recipe recipe = newRecipes.get(i); // the item to be added
            // Matching is by id only, so a recipe whose id is already present is not inserted
            // again, even if its other fields changed.
            if (!recipeIds.contains(recipe.getId())) {
                insertRecipe(i, recipe);
            }
        }

    }

    /**
     * Move the recipes with the same ID to the position they have in the new list.
     *
     * @param newRecipes. Recipes to use to replace the contents of the ArrayList.
     * @param newIds.     IDs corresponding to the recipes to use to replace the contents of the ArrayList.
     */
    private void reorder(ArrayList<Recipe> newRecipes, ArrayList<Integer> newIds) {
        // The current position is looked up again on each pass because earlier moves shift the
        // list. If ids are duplicated, indexOf returns only the first match.
        for (int i = newRecipes.size() - 1; i >= 0; i--) {
            int id = newIds.get(i);
            int previousPosition = recipeIds.indexOf(id);
            if (previousPosition >= 0 && previousPosition != i) {
                moveItem(previousPosition, i);
            }
        }

    }

    private ArrayList<Integer> extractIds(ArrayList<Recipe> recipes) {
        ArrayList<Integer> ids;
        if (recipes == null) {
            ids = new ArrayList<>();
        } else {
            ids = new ArrayList<>();
            for (int i = 0; i < recipes.size(); i++) {
                ids.add(recipes.get(i).getId());
            }
        }
        return ids;
    }

    // how many items are in the dataset
    @Override
    public int getItemCount() {
        // Replaces a null list with an empty one, so later calls can read recipes without a null
        // check.
        if (recipes == null) {
            recipes = new ArrayList<>();
        }
        return recipes.size();
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecipeHolder(parent, viewType);
    }

    public RecipeViewHolder createRecipeHolder(ViewGroup parent, int viewType) {
        // create a view for each row of the RecyclerView
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row, parent, false);
        // return a ViewHolder to keep track of the view data
        final RecipeViewHolder holder = new RecipeViewHolder((v));

        //OnClick Listener for each row that displays the DetailActivity
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickPosition = holder.getAdapterPosition(); // get the current position of the ViewHolder
                // A NO_POSITION result is ignored, so recipes.get is never called with it.
                if (clickPosition != RecyclerView.NO_POSITION) {

                    String id = "" + recipes.get(clickPosition).getId();
                    Log.i("onClick", "The position is " + clickPosition + ", id=" + id);

                    // start DetailActivity
                    Intent i = new Intent(context, DetailActivity.class);
                    // The key "id" and the int type must match what DetailActivity reads with
                    // getInt("id").
                    i.putExtra("id", recipes.get(clickPosition).getId());
                    context.startActivity(i);
                }
            }
        });

        // long-click listener for each row; does not consume the event
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        Log.i("RVrecipeAdapter", "onCreateViewHolder has been called");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder holder, int position) {
        // get the particular item at that position and place the data in the view holder
        bindRecipe(holder, position);
    }

    public void bindRecipe(RecipeViewHolder holder, int position) {
        holder.position = position;

        holder.titleText.setText(recipes.get(position).getTitle());

        if (holder.position == position) {
            if (position < getItemCount()) {

                // load the image onto an ImageView
                imageLoader.loadImage(holder.thumbnail, recipes.get(position).getSlug());
            }
        }

        // slide animation
        holder.cardView.setTranslationY(holder.cardView.getTranslationY() - holder.cardView.getHeight());
        // Together with the shift above, this slides the card down from one card-height above its
        // resting place. For example, height 200 and translation 0 go to -200 and then animate
        // back to 0 over 1000 ms. A card with height 0 does not move.
        holder.cardView.animate().translationY(holder.cardView.getTranslationY() + holder.cardView.getHeight()).setDuration(1000);

    }

    /**
     * Take a new ArrayList of Recipes, and insert, remove, or reorder items depending on how much of the old ArrayList of recipes is represented in the new list
     *
     * @param newRecipes. Change the contents of this recipe list depending on the situation.
     *                    Supply a new list with items removed, added, or in a different order
     *                    and this function will change the current recipes list
     *                    into the new recipe list
     */
    public void setRecipes(ArrayList<Recipe> newRecipes) {
        // A null newRecipes gives an empty id list, but insertMissing still calls size() on it.
        ArrayList<Integer> newIds = extractIds(newRecipes);

        // This check only catches a change in size, not a same-size change to the shared list.
        if (recipeIds.size() != recipes.size()) { // rebuild the IDs if they are out of sync
            recipeIds = extractIds(recipes);
        }

        // Order matters. Example: old ids [1,2,3], new [3,4,1]. Insert gives [1,4,2,3], remove
        // gives [1,4,3], and reorder moves 1 to 2 and then 4 to 1, giving [3,4,1].
        insertMissing(newRecipes); // add any recipes in the new list missing from the old one
        removeMissing(newRecipes, newIds); // remove any recipes in the old list missing from the new one
        reorder(newRecipes, newIds); // change the position of any recipes that need to be moved

    }

    /**
     * Get the list of all recipes
     *
     * @return The list of all recipes.
     */
    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    /**
     * Move an recipe from one position to another
     *
     * @param fromPosition. Previous position of the recipe.
     * @param toPosition.   New position of the recipe.
     */
    public void moveItem(int fromPosition, int toPosition) {

        // Both parallel lists take the same remove and add so that their indices stay matched.
        Recipe recipe = recipes.remove(fromPosition);
        recipes.add(toPosition, recipe);

        // An int argument selects List.remove(int index), not remove(Object). Passing an Integer
        // here would remove by value instead.
        int id = recipeIds.remove(fromPosition);
        recipeIds.add(toPosition, id);

        // notify the adapter of the move
        notifyItemMoved(fromPosition, toPosition);

    }

    /**
     * Add the recipe payload at the inputted position to the recipes list.
     *
     * @param position. The position that will give the recipe its new index in the ArrayList.
     * @param payload.  Recipe to be added to the ArrayList.
     */
    public void insertRecipe(int position, Recipe payload) {

        // position must be between 0 and size(), or add throws IndexOutOfBoundsException.
        recipes.add(position, payload);
        recipeIds.add(position, payload.getId());
        // notify the adapter of the insertion
        notifyItemInserted(position);

    }

    /**
     * Remove the item at the inputted position.
     *
     * @param position. The position of the item to be removed.
     */
    public void removeItem(int position) {
        recipes.remove(position);
        // An int argument removes by index, keeping this list aligned with recipes.
        recipeIds.remove(position);
        // notify the adapter of the removal
        notifyItemRemoved(position);
    }

}
