/*
 * Lists every category from the database in a vertical RecyclerView. onCreateView binds the list
 * and the progress bar, then starts CategoryLoadTask. The task shows the progress bar, queries the
 * categories and builds the adapter on a background thread, and on the main thread attaches the
 * layout manager and adapter, shows the list and hides the bar. The task writes the fragment's
 * repository, categories and adapter fields, which the post-execute step then reads.
 */
package com.galsaren.saladrecipes.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.adapter.CategoryAdapter;
import com.galsaren.saladrecipes.data.CategoryDao;
import com.galsaren.saladrecipes.model.Category;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    View view;
    CategoryAdapter adapter;
    ArrayList<Category> categories;
    private RecyclerView categoryList;

    RecyclerView.LayoutManager layoutManager;

    CategoryDao repository;
    ProgressBar progressBar;

    public CategoryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the animation style on the hosting activity's window, so it applies to that whole
        // window and not just this fragment's view.
        this.getActivity().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_category, container, false);

        // Initialize the views
        categoryList = view.findViewById(R.id.rv_category);
        progressBar = view.findViewById(R.id.progressBar);

        // From HONEYCOMB on, the task runs on the shared thread pool instead of the default
        // executor; older API levels use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new CategoryLoadTask().execute();
        }

        // Animate the opacity from 0 to 1
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(1000).setListener(null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class CategoryLoadTask extends AsyncTask<Void, Void, Void>{

        /**
         * Runs on the background thread through doInBackground; it only builds data and the
         * adapter and touches no views.
         */
        protected Void loadCategories(Void... noVoids){

            // Initialize the repository with the context
            repository = new CategoryDao(getActivity());
            categories = new ArrayList<>();

            // Query the database for categories
            categories = repository.getAllCategories();

            // Initialize Category Adapter
            adapter = new CategoryAdapter(getActivity(), categories);
            Log.i("FragmentCategory", "doInBackground done");
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute; it calls the base onPostExecute itself
         * because the override delegates here.
         */
        protected void showCategories(Void noVoids){
            super.onPostExecute(noVoids);

            // Setup Recycler View
            categoryList.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            categoryList.setLayoutManager(layoutManager);
            categoryList.setAdapter(adapter);
            categoryList.setVisibility(View.VISIBLE);

            // INVISIBLE keeps the bar's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);

        }

        @Override
        protected Void doInBackground(Void... noVoids){

            return loadCategories(noVoids);
        }

        @Override
        protected void onPostExecute(Void noVoids){
            showCategories(noVoids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the bar is showing for the whole
            // query.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
