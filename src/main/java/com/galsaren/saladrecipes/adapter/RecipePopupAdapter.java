/*
 * Shows recipes with a selection mode. A long press starts the mode and selects the row; after
 * that, taps and long presses toggle rows, and emptying the selection ends the mode. Outside the
 * mode, a tap opens DetailActivity with the recipe id. The selection is kept in two parallel lists
 * and the mode in a static flag, and each mode change is reported to the fragment through
 * ModeSelectionListener. deleteRecipe hands the selection to RemoveRecipeTask and removes the
 * matching rows.
 */
package com.galsaren.saladrecipes.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.activity.DetailActivity;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class RecipePopupAdapter extends RecipeAdapter {
    /**
     * Static, so one flag is shared by every instance and outlives any adapter; only the handlers
     * below and setSelectionMode change it.
     */
    public static boolean selectionMode;
    /**
     * selectedRecipes and selectedIds are parallel, with the same index holding a recipe and its
     * id. Both stay null until a long press or setSelectionMode first creates them.
     */
    private ArrayList<Recipe> selectedRecipes;
    private ArrayList<Integer> selectedIds;
    ModeSelectionListener listener;

    public RecipePopupAdapter(Context context, ArrayList<Recipe> recipes, Fragment fragment) {
        super(context, recipes);
        // When the fragment does not implement the interface, only a toast is shown and listener
        // stays null.
        if (fragment instanceof ModeSelectionListener) {
            listener = (ModeSelectionListener) fragment;
        } else {
            Toast.makeText(context, "Fragment not implements OnModeSelectionListener", Toast.LENGTH_LONG).show();
        }
    }

    public interface ModeSelectionListener {
        public void onSelectionModeChanged(boolean status);
    }

    /**
     * Passing true with a non-empty selection removes each selected recipe and id and calls
     * notifyItemChanged with that id's row. In every other case, including true before any
     * selection list exists, both lists are reset, the mode is turned off and the listener gets
     * false.
     */
    public void setSelectionMode(boolean status) {
        if (selectedIds != null && status) {
            if (selectedIds.size() > 0) {
                // A snapshot of row ids maps each removed id to its row. For recipe ids [3,5,7]
                // and selection [7,3], removing 3 redraws row 0 and removing 7 redraws row 2.
                ArrayList<Integer> ids = new ArrayList<>();
                for (int i = 0; i < recipes.size(); i ++) {
                    ids.add(recipes.get(i).getId());
                }

                // Walks backwards so index i stays valid in both parallel lists after each
                // removal.
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    Integer id = selectedIds.get(i);
                    selectedIds.remove(i);
                    selectedRecipes.remove(i);
                    notifyItemChanged(ids.indexOf(id));
                }
            }
        } else {
            selectedRecipes = new ArrayList<>();
            selectedIds = new ArrayList<>();
            selectionMode = false;
            listener.onSelectionModeChanged(false);
        }
    }

    @Override
    public RecipeViewHolder createRecipeHolder(ViewGroup parent, int viewType) {
        // Replaces the inherited holder creation with the popup row layout and the click handlers
        // below.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_recipe, parent, false);
        final RecipeViewHolder holder = new RecipeViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Log.i("onClick", "The position is " + position + ", id=" + recipes.get(position).getId());
                    // Inside selection mode, a tap toggles the recipe by id instead of opening it.
                    if (selectionMode) {
                        if (!selectedIds.contains(recipes.get(position).getId())) {
                            selectRecipe(position, recipes.get(position));
                        } else {
                            deselectRecipe(position, recipes.get(position));
                        }
                        // Deselecting the last recipe ends the mode and tells the fragment.
                        if (selectedIds.size() == 0) {
                            selectionMode = false;
                            listener.onSelectionModeChanged(false);
                        }
                    } else {
                        // The recipe id travels as the int extra named id.
                        Intent i = new Intent(context, DetailActivity.class);
                        i.putExtra("id", recipes.get(position).getId());
                        context.startActivity(i);
                    }
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // A long press outside the mode starts it with fresh lists, so no selection
                // carries over from an earlier mode, and selects this row.
                if (!selectionMode) {
                    selectionMode = true;
                    listener.onSelectionModeChanged(true);

                    selectedRecipes = new ArrayList<>();
                    selectedIds = new ArrayList<>();
                    selectRecipe(position, recipes.get(position));
                } else {
                    if (!selectedIds.contains(recipes.get(position).getId())) {
                        selectRecipe(position, recipes.get(position));
                    } else {
                        deselectRecipe(position, recipes.get(position));
                    }

                    if (selectedIds.size() == 0) {
                        selectionMode = false;
                        listener.onSelectionModeChanged(false);
                    }
                }
                // Consumed, so releasing the press does not also click the row.
                return true;
            }
        });

        return holder;
    }

    @Override
    public void bindRecipe(RecipeViewHolder holder, final int position) {
        holder.position = position;
        if (holder.position == position && position < getItemCount()) {
            // Selected rows get the CHECKED prefix and a thumbnail shrunk to 90% and faded to half
            // opacity over 300 ms.
            if (selectedIds != null && selectedIds.contains(recipes.get(position).getId())) {
                holder.titleText.setText("CHECKED " + recipes.get(position).getTitle());
                imageLoader.loadImage(holder.thumbnail, recipes.get(position).getSlug());
                holder.thumbnail
                        .animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .alpha(0.5f)
                        .setDuration(300)
                        .setListener(null);
            } else {
                imageLoader.loadImage(holder.thumbnail, recipes.get(position).getSlug());
                // A recycled holder may still be shrunk from a selected row, so it is animated
                // back to full size only when needed.
                if (holder.thumbnail.getScaleX() < 1 || holder.thumbnail.getAlpha() < 1) {
                    holder.thumbnail
                            .animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(null);
                }
                holder.titleText.setText(recipes.get(position).getTitle());
            }
        }
    }

    void selectRecipe(int position, Recipe recipe) {
        addSelected(recipe);
        // Redraws only the touched row so bindRecipe applies or removes the dimmed look.
        notifyItemChanged(position);
    }

    void addSelected(Recipe recipe) {
        selectedRecipes.add(recipe);
        selectedIds.add(recipe.getId());
    }

    void deselectRecipe(int position, Recipe recipe) {
        for (int i = 0; i < selectedRecipes.size(); i++) {
            // Matches by id and removes only the first match, at the same index in both lists.
            if (recipe.getId() == selectedRecipes.get(i).getId()) {
                removeSelected(i);
                break;
            }
        }
        notifyItemChanged(position);
    }

    /**
     * position is an index into the selection lists, not an adapter position.
     */
    void removeSelected(int position) {
        selectedRecipes.remove(position);
        selectedIds.remove(position);
    }

    /**
     * cookTime goes to the task, which passes it as the first argument of deleteSchedules. The
     * task receives the current selectedRecipes list object.
     */
    public void deleteRecipe(int cookTime) {
        new RemoveRecipeTask(context, cookTime).execute(selectedRecipes);
        // This requires a selection to exist. Ids are copied before removing so index i refers to
        // the original order, and walking backwards keeps lower rows in place. Recipes [3,5,7]
        // with selection [7,3] remove rows 2 and then 0, leaving [5]. The selection lists are not
        // cleared here.
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < recipes.size(); i ++) {
            ids.add(recipes.get(i).getId());
        }
        for (int i = recipes.size() - 1; i >= 0; i--) {
            if (selectedIds.contains(ids.get(i))) {
                removeItem(i);
            }
        }
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createRecipeHolder(parent, i);
    }
}
