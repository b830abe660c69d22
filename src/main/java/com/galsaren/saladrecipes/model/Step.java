/*
 * Holds one step's text, number and duration. Only the text can be read back, and it stays null
 * until setText is called.
 */
package com.galsaren.saladrecipes.model;

public class Step {

    // region [VARIABLES]

    private int number, duration;
    private String text;

    // endregion

    // region [METHODS]
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // endregion
}
