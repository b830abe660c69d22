package com.galsaren.saladrecipes.model;

/**
 * Plain holder for an ingredient's id, name, recipe id and stat; the name stays null until set.
 */
public class Ingredient {

    // region [VARIABLES]

    private int id, recipeId, stat;
    private String name;

    // endregion

    // region [METHODS]

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // endregion
}
