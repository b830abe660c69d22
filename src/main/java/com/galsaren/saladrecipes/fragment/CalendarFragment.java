/*
 * Shows a calendar and, for the chosen day, a horizontal popup list of the recipes saved under
 * that day. Each day is encoded as an int in selectedDate. onCreate loads today's recipes, and
 * each date tap starts another RecipeLoadTask with this fragment as listener, so every result
 * arrives in onRecipesLoaded. That callback fades the popup card in or out, depending on whether
 * the day has recipes, and hands the list to the adapter. The adapter is given this fragment as
 * its ModeSelectionListener; onSelectionModeChanged fades the delete action, which deletes through
 * the adapter for the selected day.
 */
package com.galsaren.saladrecipes.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.adapter.RecipePopupAdapter;
import com.galsaren.saladrecipes.model.Recipe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends Fragment
        implements RecipePopupAdapter.ModeSelectionListener,
        RecipeLoadTask.OnRecipesLoadedListener {

    Context context;
    CalendarView calendarView;
    FrameLayout popupFrame;
    CardView popupCard;
    RecyclerView popupRecycler;
    RecipePopupAdapter adapter;
    private LinearLayout deleteAction;

    private String firstParam;
    private String secondParam;
    private CalendarHost host;
    /**
     * Holds year * 10000 + month * 100 + day with a 1-based month; for example year y, the fourth
     * month and day 9 give y * 10000 + 409. The loads and the delete action share this value.
     */
    private int selectedDate;
    /**
     * Set only at the end of setupAdapter; onRecipesLoaded pushes the new list into the adapter
     * only when this is true.
     */
    boolean adapterReady = false;

    ArrayList<Recipe> recipes;

    /**
     * Builds the horizontal list and its adapter over the current recipes field and wires the
     * delete action. It uses popupFrame, popupRecycler and deleteAction, so those views must
     * already be bound.
     */
    void setupAdapter(){

        if (popupFrame.getVisibility() != View.VISIBLE) {
            popupFrame.setVisibility(View.VISIBLE);
        }

        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        popupRecycler.setLayoutManager(layoutManager);
        adapter = new RecipePopupAdapter(context, recipes, this);
        popupRecycler.setAdapter(adapter);

        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDate is read at click time, so this deletes for the day tapped last, not
                // the day shown when the listener was set.
                adapter.deleteRecipe(selectedDate);
            }
        });

        adapterReady = true;
    }

    @Override
    public void onRecipesLoaded(ArrayList<Recipe> loadedRecipes) {

        // Initialize the recipes adapter
        if (adapter == null) setupAdapter();
        adapter.setSelectionMode(true);
        recipes = loadedRecipes;

        // If recipes have been deleted, hide the popup card
        if (loadedRecipes.size() == 0) {
            // An empty result with the card showing fades the card out over 500 ms and sets it
            // GONE only when the fade ends, so it stays laid out during the fade.
            if (popupCard.getVisibility() == View.VISIBLE) {
                ViewPropertyAnimator viewPropertyAnimator =
                        popupCard.animate().alpha(0f).setDuration(500);
                viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        popupCard.setVisibility(View.GONE);
                    }
                });
                // The dataset update and the end of selection mode are done here, before returning.
                if (adapterReady) adapter.setRecipes(loadedRecipes);
                adapter.setSelectionMode(false);
                return;
            }
        // If the popup card is hidden, show it
        } else if (popupCard.getVisibility() != View.VISIBLE) {
            // Alpha is zeroed before the card becomes visible so it does not flash at full opacity
            // before the fade starts.
            popupCard.setAlpha(0f);
            popupCard.setVisibility(View.VISIBLE);
            ViewPropertyAnimator viewPropertyAnimator =
                    popupCard.animate().alpha(1f).setDuration(500);
            // view.animate() returns the same animator for this view, so without clearing it the
            // GONE listener left by an earlier fade-out would fire after this fade-in and hide the
            // card again.
            viewPropertyAnimator.setListener(null);
        }

        // Update adapter dataset
        if (adapterReady) adapter.setRecipes(loadedRecipes);
        // Reached when the list is non-empty, or when it is empty while the card was already
        // hidden; both paths update the adapter and end selection mode, like the early return
        // above.
        adapter.setSelectionMode(false);
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {

        // Selection mode enabled
        if (selectionMode) {

            // The visibility check keeps a repeated true from restarting the fade from zero.
            if (deleteAction.getVisibility() != View.VISIBLE) {

                deleteAction.setVisibility(View.VISIBLE);

                // Animate the view's opacity from 0 to 1
                deleteAction.setAlpha(0f);
                // Clears any listener left by an earlier fade-out on this shared animator; it
                // would otherwise set the view GONE at the end of this fade-in.
                deleteAction.animate().alpha(1f)
                        .setDuration(300).setListener(null);
            }

        } else {

            // Animate the view's opacity from 1 to 0
            if (deleteAction.getVisibility() != View.GONE) {
                // The view keeps its space during the 300 ms fade and becomes GONE only once it is
                // fully transparent.
                deleteAction.animate().alpha(0f).setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Hide view on opacity 0
                                deleteAction.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    public interface CalendarHost {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        recipes = new ArrayList<>();
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }

        // Query the database for saved recipes based off of today's date
        Date date = new Date();
        Calendar todaysDate = Calendar.getInstance();
        todaysDate.setTime(date);
        int month = todaysDate.get(Calendar.MONTH) + 1;
        int year = todaysDate.get(Calendar.YEAR);
        int day = todaysDate.get(Calendar.DAY_OF_MONTH);
        // Same encoding as the date listener; Calendar.MONTH is 0-based, hence the + 1 above.
        selectedDate = ((year * 100 + month) * 100 + day);

        // Started before the view exists; the result comes back through onRecipesLoaded.
        new RecipeLoadTask(getActivity(), this).execute(selectedDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Initialize the views
        deleteAction = view.findViewById(R.id.action_delete);
        calendarView = view.findViewById(R.id.myCalendar);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                // Create an int representation of the selected date
                selectedDate = ((year * 100) + (month + 1)) * 100 + dayOfMonth;

                // Each tap starts its own load with this fragment as listener.
                new RecipeLoadTask(getActivity(), CalendarFragment.this)
                        .execute(selectedDate);
            }
        });
        popupCard = view.findViewById(R.id.popUpView);
        popupFrame = view.findViewById(R.id.frame_popup_calendar);
        popupRecycler = view.findViewById(R.id.rv_popup_calendar);

        // Runs after the popup views are bound, because setupAdapter uses popupFrame,
        // popupRecycler and deleteAction.
        setupAdapter();

        // Animate the view's opacity from 0 to 1
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(1000).setListener(null);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
