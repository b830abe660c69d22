package com.galsaren.saladrecipes.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

/**
 * Keeps what is typed into a row's field in the adapter's list, at the row's position, so a row
 * bound again shows it.
 */
class TypedTextKeeper implements TextWatcher {
    private ArrayList<String> texts;
    private RecyclerView.ViewHolder holder;

    TypedTextKeeper(ArrayList<String> texts, RecyclerView.ViewHolder holder) {
        this.texts = texts;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) texts.set(position, s.toString());
    }
}
