package com.galsaren.saladrecipes.model;

/**
 * count and level start at 0. Only the id and the name have getters; the other fields are
 * reachable only inside the package.
 */
public class Category {

    // region [VARIABLES]

    String name;
    int id, count = 0, level = 0;

    // endregion

    // region [METHODS]

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // endregion

}
