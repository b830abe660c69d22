package com.galsaren.saladrecipes.model;

/**
 * Plain holder for an ingredient's id and name; the name stays null until set.
 */
public class Ingredient {

    // region [VARIABLES]

    private int id;
    private String name;

    // endregion

    // region [METHODS]

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // endregion
}
