/*
 * Fills a recipe detail screen from a Recipe: a summary card, a two-column grid of label and value
 * pairs, an author line, an ingredients list and a steps list. onCreateView binds the summary,
 * grid and author views. showRecipe writes to those views and passes the database to
 * IngredientAdapter, so it must run after onCreateView and after setDatabase. The ingredient and
 * step lists are looked up in the activity's view hierarchy, not in this fragment's layout.
 */
package com.galsaren.saladrecipes.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.adapter.DetailGridAdapter;
import com.galsaren.saladrecipes.adapter.IngredientAdapter;
import com.galsaren.saladrecipes.adapter.StepAdapter;
import com.galsaren.saladrecipes.data.RecipeDao;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;

public class FragmentDetail extends Fragment {

    IngredientAdapter ingredientsAdapter;
    StepAdapter stepsAdapter;

    RecyclerView detailGrid;
    RecyclerView ingredientsList;
    RecyclerView stepsList;

    TextView summaryText;
    TextView authorText;
    TextView authorLabel;
    CardView summaryCard;

    private RecipeDao database;

    public void showRecipe(Recipe recipe) {

        // A null recipe is logged and ignored, and the views keep their current content.
        if (recipe!=null) {
            Log.i("RecipeNull", recipe.getTitle());
            Log.i("RecipeServe", recipe.getServe());
        } else {
            Log.i("Recipe", "null");
            return;
        }

        // These two lists are parallel: index i of detailsLabel labels index i of details, so each
        // add below pairs one value with its label.
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> detailsLabel = new ArrayList<>();


        // Set Summary Text
        if (recipe.getSummary() != null) {
            // The summary is rendered as HTML; with no summary the whole card is removed.
            summaryText.setText(Html.fromHtml(recipe.getSummary()));
        } else {
            summaryCard.setVisibility(View.GONE);
        }

        // Prepare Detail Grid content

        if (recipe.getServe() != null) {

            details.add(recipe.getServe());
            detailsLabel.add("Serve:");
        }

        // A zero prep or cook time counts as absent and gets no grid cell.
        if (recipe.getPrepTime() != 0) {
            details.add(recipe.getPrepTime() + " Minutes");
            detailsLabel.add("Prep Time:");
        }

        if (recipe.getCookTime() != 0) {
            details.add(recipe.getCookTime() + " Minutes");
            detailsLabel.add("Cook Time:");
        }

        if (recipe.getTotalTime() > 0) {
            final String totalTime;
            int timeInMinutes = recipe.getTotalTime();
            // Over 60 minutes splits into hours and minutes, for example 135 gives 2 h 15 m and
            // 120 gives 2 h 0 m. Exactly 60 reads 1 Hour, and 1 to 59 stay in minutes.
            if (timeInMinutes > 60) {
                totalTime = timeInMinutes/60 + " h " + timeInMinutes%60 + " m";
            }
            else if (timeInMinutes == 60) {
                totalTime = "1 Hour";
            }
            else {
                totalTime = recipe.getTotalTime() + " Minutes";
            }

            details.add(totalTime);
            detailsLabel.add("Total Time:");
        }

        // The author label and text keep their layout state unless the author text is longer than
        // two characters.
        if(recipe.getAuthor().length()>2) {
            authorText.setText(recipe.getAuthor());
            authorLabel.setVisibility(View.VISIBLE);
            authorText.setVisibility(View.VISIBLE);
        }


        // Show Recipe Details
        detailGrid.setAdapter(new DetailGridAdapter(getActivity(), detailsLabel, details));
        detailGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        detailGrid.setHasFixedSize(true);
        // Nested scrolling is turned off on all three lists so they scroll with the enclosing
        // layout instead of on their own.
        detailGrid.setNestedScrollingEnabled(false);

        // Initialize the ingredients list
        ingredientsAdapter = new IngredientAdapter(getActivity(), recipe.getIngredients(), recipe, database);
        // Looked up through the activity, so the activity's layout must contain this id, and the
        // steps list's id, when this runs.
        ingredientsList = getActivity().findViewById(R.id.recyclerIngredients);
        ingredientsList.setHasFixedSize(true);
        ingredientsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ingredientsList.setNestedScrollingEnabled(false);
        ingredientsList.setAdapter(ingredientsAdapter);

        // Initialize the steps list
        stepsAdapter = new StepAdapter(recipe.getSteps(), getActivity());
        stepsList = getActivity().findViewById(R.id.rSteps);
        stepsList.setHasFixedSize(true);
        stepsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        stepsList.setNestedScrollingEnabled(false);
        stepsList.setAdapter(stepsAdapter);
    }

    public void setDatabase(RecipeDao recipeDao){
        this.database = recipeDao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_detail, container, false);

        detailGrid = v.findViewById(R.id.gridDetail);
        summaryText = v.findViewById(R.id.summary);
        summaryCard = v.findViewById(R.id.cardSummary);
        authorLabel = v.findViewById(R.id.tvauthor);
        authorText = v.findViewById(R.id.author);

        return v;
    }
}
