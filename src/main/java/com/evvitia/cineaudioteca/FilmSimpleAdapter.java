/*
 * Adapts a list of film JSON objects to list rows and adds wrap-around navigation by item and by
 * initial letter. `setupLetters` must run after the list is filled: it collects each distinct
 * lowercase first letter of the trimmed titles, in order of first appearance. The
 * letter-navigation methods then step `current_letter` through that collection and return the
 * index of the first film whose title starts with the chosen letter.
 */
package com.evvitia.cineaudioteca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class FilmSimpleAdapter extends ArrayAdapter<JsonObject> {

    /**
     * The same list is handed to `ArrayAdapter`, which stores it directly, so items added through
     * `add` appear here too.
     */
    private ArrayList<JsonObject> data;
    private Context context;
    /**
     * Not sorted: titles "Zeta", "Alfa", "Zorro" give [z, a].
     */
    private ArrayList<String> letters = new ArrayList<String>();
    /**
     * Index into `letters`; it is reset to 0 by `setupLetters`.
     */
    private int current_letter = 0;
    public FilmSimpleAdapter(Context context, ArrayList<JsonObject> data) {
        super(context, 0, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final JsonObject film = data.get(position);
        // Reuses a recycled row when the list supplies one and inflates a new row only otherwise.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_main_list_template, parent, false);
        }

        TextView txt_field = view.findViewById(R.id.text_main);
        String ad_text = "";
        // If both flags are "1", the audiobook suffix replaces the age-rating suffix because it is
        // assigned second.
        if(film.get("FIL_VM").getAsString().equals("1"))
            ad_text =" (audiofilm vietato ai minori)";
        if(film.get("FIL_IDCATEGORIA_FILM").getAsString().equals("1"))
            ad_text =" - Audiolibro";

        txt_field.setText(film.get("FIL_TITOLO").getAsString() + ad_text);
        ImageView icon_img = view.findViewById(R.id.icon_main);
        icon_img.setImageResource(R.drawable.btn_adotta_audiofilm);


        return view;
    }

    /**
     * Wraps around: with 5 items, position 4 gives 0.
     */
    public int getNextItem(int position){
        int next = position +1;
        if(next>= getCount())
            next = 0;
        return next;
    }
    /**
     * Wraps around: with 5 items, position 0 gives 4.
     */
    public int getPrevItem(int position){
        int prev = position -1;
        if(prev<0)
            prev = getCount()-1;
        return prev;
    }

    /**
     * Needs a non-empty `letters`, otherwise `get` throws. With [a, b] and `current_letter` 1, the
     * next letter wraps to index 0, "a". When `change_current_letter` is false, the position is
     * computed without moving the current letter.
     */
    public int getNextLetterPosition(boolean change_current_letter){
        // prima controllo se c'è una lettera dopo
        int next_letter = current_letter +1;
        if(next_letter>= letters.size())
            next_letter = 0;

        String search_letter = letters.get(next_letter);

        // the letter is new so we update the current letter of the view
        if(change_current_letter){
            current_letter = next_letter;
        }

        // return the position of the first item starting with that letter
        for (int i = 0; i < data.size(); i++) {
            JsonObject film = data.get(i);
            if (film.get("FIL_TITOLO").getAsString().trim().toLowerCase().startsWith(search_letter)){
                return i;
            }
        }

        // Returned when no title starts with the letter; this is one past the last valid index.
        return data.size();



    }

    /**
     * Mirrors `getNextLetterPosition` but wraps from index 0 to the last letter, and returns 0
     * when no title matches.
     */
    public int getPrevLetterPosition(boolean change_current_letter){
        // prima controllo se c'è una lettera prima
        int prev_letter = current_letter -1;
        if(prev_letter<0)
            prev_letter = letters.size()-1;

        String search_letter = letters.get(prev_letter);

        // the letter is new so we update the current letter of the view
        if(change_current_letter){
            current_letter = prev_letter;
        }

        // return the position of the first item starting with that letter
        for (int i = 0; i < data.size(); i++) {
            JsonObject film = data.get(i);
            if (film.get("FIL_TITOLO").getAsString().trim().toLowerCase().startsWith(search_letter)){
                return i;
            }
        }

        return 0;

    }

    /**
     * The letter must be given in the stored lowercase form; an unknown letter leaves
     * `current_letter` unchanged.
     */
    public void updateCurrentLetter(String letter){
        for(int pos = 0; pos<letters.size();pos++){
            if(letter.equals(letters.get(pos))){
                current_letter = pos;
                break;
            }
        }

    }
    /**
     * Appends to `letters` without clearing it, so letters found earlier are kept; titles that are
     * blank after trimming are skipped.
     */
    public void setupLetters(){
        for(int i=0; i<this.data.size();i++){
            JsonObject film = data.get(i);
            String titolo = film.get("FIL_TITOLO").getAsString();
            if(titolo.trim().length() == 0)
                continue;
            String current_l = titolo.trim().substring(0,1).toLowerCase();
            // each initial letter is added only once
            if(!letters.contains(current_l))
                letters.add(current_l);

        }
        current_letter = 0;
    }


}
