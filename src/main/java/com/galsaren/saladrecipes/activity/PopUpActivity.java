/*
 * Lets the user pick categories from a checkbox list and returns them to the caller. All
 * categories are loaded into CheckBoxAdapter as parallel name and id lists; each edit of the
 * search field requeries the DAO and replaces both lists. The floating button packs the selection
 * into numbered extras with a count and finishes with RESULT_OK.
 */
package com.galsaren.saladrecipes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.adapter.CheckBoxAdapter;
import com.galsaren.saladrecipes.data.CategoryDao;
import com.galsaren.saladrecipes.model.Category;

import java.util.ArrayList;

public class PopUpActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    AppCompatEditText searchEditText;
    private CheckBoxAdapter categoryAdapter;

    private CategoryDao categoryRepository;

    /**
     * Prefixes for the result extras; the index is appended, so the first selection sits under
     * resultIdCategory0 and resultTextCategory0.
     */
    public static String resultIdKey = "resultIdCategory";
    public static String resultTextKey = "resultTextCategory";

    /**
     * The keyword goes to searchCategories unchanged on every edit; names and ids are built in the
     * same order, so index i of each list refers to the same category.
     */
    private void filterCategories(String keyWord){
        ArrayList<Category>categoryList=categoryRepository.searchCategories(keyWord);
        ArrayList<String>categoryNames =new ArrayList<>();
        ArrayList<Integer>categoryIds =new ArrayList<>();
        for(int i = 0; i < categoryList.size(); i++){
            categoryNames.add(categoryList.get(i).getName());
            categoryIds.add(categoryList.get(i).getId());
        }
        categoryAdapter.update(categoryNames,categoryIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                int dataSize = 0;
                // Names are read by the same index as ids, so the adapter must return both lists
                // in matching order and size. Selecting ids 4 and 7 gives resultIdCategory0=4,
                // resultIdCategory1=7 and sizeExtra=2; with nothing selected only sizeExtra=0 is
                // sent.
                ArrayList<Integer> resultIds = categoryAdapter.getSelectedIds();
                ArrayList<String> resultNames = categoryAdapter.getSelectedNames();
                if(resultIds!=null && resultIds.size()>0){
                    dataSize = resultIds.size();
                    for(int i = 0; i<resultIds.size(); i ++){
                        intent.putExtra(resultIdKey + Integer.toString(i),
                                resultIds.get(i));
                        intent.putExtra(resultTextKey + Integer.toString(i),
                                resultNames.get(i));
                    }
                }
                intent.putExtra("sizeExtra",dataSize);
                // The result is RESULT_OK even when nothing is selected; the caller tells that
                // case apart by sizeExtra.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        categoryRepository = new CategoryDao(this);
        // The first list shows every category, before any text is typed.
        ArrayList<Category> categories = categoryRepository.getAllCategories();
        ArrayList<String> categoryNames = new ArrayList<>();
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for(int i = 0; i < categories.size(); i++){
            categoryNames.add(categories.get(i).getName());
            categoryIds.add(categories.get(i).getId());
        }
        recyclerView = findViewById(R.id.rvSearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CheckBoxAdapter(this);
        categoryAdapter.setNames(categoryNames);
        categoryAdapter.setIds(categoryIds);
        recyclerView.setAdapter(categoryAdapter);
        searchEditText = findViewById(R.id.compatEditText);
        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before,
                                              int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Filtering runs once the edit is applied; the other two callbacks do
                        // nothing.
                        filterCategories(s.toString());
                    }
                }
        );
    }

}
