/*
 * Holds one recipe's text fields, times, favorite value, ingredients and steps, filled either by
 * the full constructor or by setters. Text fields and both lists start null, the ints start at 0,
 * and tags starts as an empty list. No getter exposes tags or yourRecipe.
 */
package com.galsaren.saladrecipes.model;

import java.util.ArrayList;

public class Recipe {

    // region [VARIABLES]

    private String title = null, summary = null, slug = null, serve = null,
            author = null;

    private int id;

    private int prepTime = 0,
            cookTime = 0,
            totalTime = 0,
            favorite = 0,
            yourRecipe = 0;

    /**
     * These stay null until setIngredients or setSteps is called, so getIngredients and getSteps
     * return null before that.
     */
    private ArrayList<Ingredient> ingredients = null;
    private ArrayList<Step> steps = null;
    private ArrayList<String> tags = new ArrayList<>();

    // endregion

    // region [CONSTRUCTOR]

    public Recipe(){
    }

    /**
     * This constructor takes the slug as given instead of deriving it from the title, and yourRecipe
     * stays 0.
     */
    public Recipe(int id, String title, String summary, String slug,
                  String serve, int prepTime, int cookTime,
                  int totalTime, String author, int favorite){

        this.id = id;
        this.title = title;
        this.summary = summary;
        this.slug = slug;
        this.serve = serve;
        this.prepTime = prepTime;
        this.cookTime = cookTime;
        this.totalTime = totalTime;
        this.author = author;
        this.favorite = favorite;
    }

    // endregion

    // region [GETTERS & SETTERS]

    public String getSlug() {
        return slug;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setSteps(ArrayList<Step> steps) {
        this.steps = steps;
    }

    public void setTitle(String title) {
        this.title = title;
        // Setting a title also overwrites the slug: it is lowercased and each whitespace character
        // becomes one underscore, so "Greek  Salad" gives "greek__salad". Call setSlug after
        // setTitle to keep a different slug. A null title is stored first, and then toLowerCase
        // throws NullPointerException, which leaves the slug unchanged.
        setSlug(title.toLowerCase().replaceAll("\\s", "_"));
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setServe(String serve) {
        this.serve = serve;
    }

    public void setPrepTime(int prepTime) {
        this.prepTime = prepTime;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCookTime(int cookTime) {
        this.cookTime = cookTime;
    }

    public String getServe() {
        return serve;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Returns the stored list itself, so any change the caller makes also shows in this recipe.
     */
    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setYourRecipe(int yourRecipe) {
        this.yourRecipe = yourRecipe;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public int getCookTime() {
        return cookTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary () {
        return summary;
    }

    // endregion
}
