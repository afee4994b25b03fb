/*
 * Builds the new-game popup's choices from the current game and settings. It copies level, variant
 * and color from the game state into fields, fills three spinners in the popup's content view with
 * fixed lists and preselects the current values, then sets the computer switch from the
 * engine-play setting. Each spinner's listener writes the picked item back into its field, so once
 * the user changes the popup the fields hold the new choices. The switch is kept in a field so its
 * checked state can be read later.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class PulsarNewGameView {

    /**
     * These defaults are overwritten by the constructor from the game state before any spinner is
     * filled.
     */
    String variantChoice = "Chess";
    List<String> variants;
    /**
     * Position in the level list, which is one less than the game's search depth.
     */
    int levelChoice = 0;
    List<String> colors;
    String colorChoice = "White";
    Switch computerSwitch;
    PulsarNewGameView( PopupWindow popUp, PulsarGameState g, PulsarSharedSettings s){
        variantChoice = g.ratingType;
        // Level position and depth are offset by one: maxDepth 4 gives position 3, "Normal", and
        // maxDepth 1 gives position 0, "Easy".
        levelChoice = g.maxDepth-1;
        colorChoice = g.colorChoice;

        Context c = MainActivity.getAppContext();

        Spinner spinner = (Spinner) popUp.getContentView().findViewById(R.id.levelSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the list position, not the label, so the value runs from 0 to 13 in the
                // order of the categories below.
                levelChoice = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        List<String> categories = new ArrayList<String>();
        categories.add("Easy");
        categories.add("Beginner");
        categories.add("Patzer");
        categories.add("Normal");
        categories.add("Moderate");
        categories.add("Strong");
        categories.add("Difficult");
        categories.add("40 moves 3 min");
        categories.add("40 moves 5 min");
        categories.add("40 moves 10 min");
        categories.add("40 moves 15 min");
        categories.add("40 moves 25 min");
        categories.add("40 moves 40 min");
        categories.add("40 moves 60 min");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c,
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // This position falls inside the 14 entries only when maxDepth is between 1 and 14.
        spinner.setSelection(levelChoice);

        Spinner spinner2 = (Spinner) popUp.getContentView().findViewById(R.id.variantSpinner);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The listener reads the variants field when it fires, so that list must exist
                // before any selection reaches it; it is assigned just below, before the adapter
                // is attached.
                variantChoice = variants.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        variants = new ArrayList<String>();
        variants.add("Crazyhouse");
        variants.add("Loser's");
        variants.add("Chess");
        variants.add("Atomic");
        variants.add("Three Checks");
        variants.add("Giveaway");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(c,
                android.R.layout.simple_spinner_item, variants);
        // Drop down layout style
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner2.setAdapter(dataAdapter2);
        // Finds the stored variant by exact, case-sensitive match; if no entry matches, no
        // selection is set and the spinner keeps its default.
        for (int i = 0; i<variants.size(); i++){
            if (variantChoice.equals(variants.get(i))){
                spinner2.setSelection(i);
                break;
            }
        }

        Spinner spinner3 = (Spinner) popUp.getContentView().findViewById(R.id.colorSpinner);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the label itself, so "Rotate Color" is kept as a third value beside
                // "White" and "Black".
                colorChoice = colors.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        colors = new ArrayList<String>();
        colors.add("Rotate Color");
        colors.add("White");
        colors.add("Black");
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(c,
                android.R.layout.simple_spinner_item, colors);
        // Drop down layout style
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner3.setAdapter(dataAdapter3);
        // Same exact-match lookup as for variants, e.g. "Black" selects position 2.
        for (int i = 0; i<colors.size(); i++){
            if (colorChoice.equals(colors.get(i))){
                spinner3.setSelection(i);
                break;
            }
        }

        computerSwitch = (Switch) popUp.getContentView().findViewById(R.id.computerSwitch);
        computerSwitch.setChecked(s.enginePlay);

    }
}
