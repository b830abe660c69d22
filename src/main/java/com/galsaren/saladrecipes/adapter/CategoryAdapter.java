/*
 * Shows recipe categories as cards, each with its name, its recipe count and a thumbnail taken
 * from the first preview recipe. The constructor queries RecipeDao and RecipeCategoryDao once per
 * category and stores the results in items, which stays index-aligned with categories. Binding
 * reads both lists at the same position. A click casts the context to OnCategoryClickListener,
 * passes it the category's id and name, and then sets MainActivity.canBack to true.
 */
package com.galsaren.saladrecipes.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.activity.MainActivity;
import com.galsaren.saladrecipes.data.RecipeCategoryDao;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.image.RecipeImageLoader;
import com.galsaren.saladrecipes.model.Category;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    Context context;
    OnCategoryClickListener listener;
    LayoutInflater inflater;
    ArrayList<Category> categories;

    RecipeCategoryDao repository;
    RecipeDao recipeDao;
    RecipeImageLoader imageLoader;
    /**
     * Passed as the last argument of searchRecipes for every category; only the first recipe of
     * each result is ever shown.
     */
    int thumbCount = 5;
    /**
     * Built once in the constructor with one entry per category in the same order, so categories
     * must keep its size and order for bindCategory to pair each name with the right count and
     * thumbnail.
     */
    ArrayList<CategoryItem> items;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.categories = categories;
        repository = new RecipeCategoryDao(context);
        recipeDao = new RecipeDao(context);
        imageLoader = new RecipeImageLoader(context, 300, 125);
        this.items = new ArrayList<>();
        // Runs two DAO queries per category on the calling thread before the adapter is usable;
        // eight categories mean eight searches and eight counts.
        for (int i = 0; i < categories.size(); i++) {
            items.add(new CategoryItem(
                    categories.get(i).getId(),
                    recipeDao.searchRecipes(null, categories.get(i).getId(), 1, thumbCount),
                    repository.countByCategory(categories.get(i).getId())
            ));
        }
    }

    /**
     * Preview recipes and total count of one category, computed up front so binding does no
     * database work.
     */
    class CategoryItem {
        ArrayList<Recipe> recipes;
        int recipeCount;
        int categoryId;
        public CategoryItem(int categoryId, ArrayList<Recipe> recipes, int recipeCount) {
            this.categoryId = categoryId;
            this.recipes = recipes;
            this.recipeCount = recipeCount;
        }
        public ArrayList<Recipe> getRecipes() {return recipes;}
        public int getRecipeCount() {return recipeCount;}
    }

    public interface OnCategoryClickListener {
        public void onCategorySelected(int categoryId, String categoryName);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row_category, parent, false);
        final CategoryViewHolder holder = new CategoryViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the row may have moved since it was
                // bound; NO_POSITION means the row is no longer in the adapter, and the click is
                // ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Log.i("onClick", "The position is " + position);
                    try {
                        // The listener is looked up from the context on every click, so a context
                        // that does not implement the interface fails here with a message naming
                        // it, not when the adapter is built.
                        listener=(OnCategoryClickListener)context;
                    } catch (ClassCastException e) {
                        throw new ClassCastException(context.toString()+" must implement OnCategoryClickListener");
                    }
                    listener.onCategorySelected(categories.get(position).getId(), categories.get(position).getName());
                    MainActivity.canBack = true;
                }
            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, final int position) {
        holder.position = position;
        // This reads items before the null check below, so items must hold an entry for every
        // position; a count of 12 shows as 12 Recipes.
        holder.countText.setText(items.get(position).getRecipeCount() + " Recipes");
        holder.nameText.setText(categories.get(position).getName());
        if (items != null && items.size() != 0) {
            if (holder.position == position && position < getItemCount()) {
                // A category with no preview recipes shows no image, also in a recycled holder.
                if (items.get(position).getRecipes().size() != 0)
                    imageLoader.loadImage(holder.image, items.get(position).getRecipes().get(0).getSlug());
                else holder.image.setImageDrawable(null);
            }
        }
    }

    /**
     * Caches the row's views once per inflated view, so rebinding only sets text and images.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText;
        CardView card;
        int position;
        TextView countText;

        public CategoryViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            nameText = view.findViewById(R.id.textView4);
            card = view.findViewById(R.id.cardCategory);
            countText = view.findViewById(R.id.total_recipe);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createCategoryHolder(parent, i);
    }
}
