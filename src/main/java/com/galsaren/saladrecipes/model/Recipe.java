package com.galsaren.saladrecipes.model;

import java.util.ArrayList;

public class Recipe {

    // region [VARIABLES]

    private String title = null, image = null, slug = null, prepTime = null,
            thumbnail = null;

    private int id;

    private int calories = 0,
            protein = 0,
            fat = 0,
            rating = 0,
            servings = 0;

    /**
     * ingredients and steps stay null until set, so their getters may return null. tags starts as
     * an empty list.
     */
    private ArrayList<Ingredient> ingredients = null;
    private ArrayList<Step> steps = null;
    private ArrayList<String> tags = new ArrayList<>();

    // endregion

    // region [CONSTRUCTOR]

    public Recipe(){
    }

    /**
     * This constructor takes the slug as given instead of deriving it from the title, and servings
     * stays 0.
     */
    public Recipe(int id, String title, String image, String slug,
                  String prepTime, int calories, int protein,
                  int fat, String thumbnail, int rating){

        this.id = id;
        this.title = title;
        this.image = image;
        this.slug = slug;
        this.prepTime = prepTime;
        this.calories = calories;
        this.protein = protein;
        this.fat = fat;
        this.thumbnail = thumbnail;
        this.rating = rating;
    }

    // endregion

    // region [GETTERS & SETTERS]

    public String getSlug() {
        return slug;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * setTitle also calls this, so a later setTitle replaces any slug set here.
     */
    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public int getRating() {
        return rating;
    }

    public void setSteps(ArrayList<Step> steps) {
        this.steps = steps;
    }

    public void setTitle(String title) {
        this.title = title;
        // The slug is the lowercased title with each whitespace character turned into an
        // underscore. "Greek Salad" becomes "greek_salad", and two spaces give two underscores. A
        // null title throws NullPointerException, and toLowerCase() follows the device's default
        // locale.
        setSlug(title.toLowerCase().replaceAll("\\s", "_"));
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setPrepTime(String prepTime) {
        this.prepTime = prepTime;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setProtein(int protein) {
        this.protein = protein;
    }

    public String getPrepTime() {
        return prepTime;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setServings(int servings) {
        this.servings = servings;
    }

    public int getCalories() {
        return calories;
    }

    public int getProtein() {
        return protein;
    }

    public int getFat() {
        return fat;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage () {
        return image;
    }

    // endregion
}
