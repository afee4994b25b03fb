/*
 * Builds and runs the popup where the user posts a seek. createSeekWindow fills the spinners,
 * toggles and rating bars from MainActivity.mySettings.mySeek. The Post handler writes the chosen
 * values back there, builds one command line whose form depends on mySettings.fics, and adds it to
 * MainActivity.sendQueueConsole. ICSBoard.popupShowing is set true when the popup is built and
 * cleared by dismissSeekView, which both Post and Cancel call.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

class SeekGameClass {

    /**
     * Activity that supplies the context, the inflater and the screen view the popup is centered
     * on.
     */
    ICSBoard board;
    PopupWindow seekPopup;

    SeekGameClass(ICSBoard iBoard) {
        board = iBoard;
    }

    /**
     * Closes the popup if one is open and clears the shared popupShowing flag; calling it again
     * with no popup only clears the flag.
     */
    void dismissSeekView() {

        if (seekPopup != null) {
            seekPopup.dismiss();
            seekPopup = null;
        }
        ICSBoard.popupShowing = false;
    }

    /**
     * Each call inflates a new popup and stores it in seekPopup, replacing any earlier reference.
     */
    void createSeekWindow() {

        ICSBoard.popupShowing = true;
        LayoutInflater inflater = (LayoutInflater) board.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.seek_view, null);
        seekPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        final Spinner timeSpinner = seekPopup.getContentView().findViewById(R.id.timeSpinner);
        final List<String> timeList = new ArrayList<String>();
        timeList.add("1");
        timeList.add("2");
        timeList.add("3");
        timeList.add("4");
        timeList.add("5");
        timeList.add("6");
        timeList.add("7");
        timeList.add("8");
        timeList.add("9");
        timeList.add("10");
        timeList.add("11");
        timeList.add("12");
        timeList.add("13");
        timeList.add("14");
        timeList.add("15");
        timeList.add("20");
        timeList.add("25");
        timeList.add("30");
        timeList.add("45");
        ArrayAdapter<String> timeDataAdapter = new ArrayAdapter<String>(board, android.R.layout.simple_spinner_item, timeList);
        timeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeDataAdapter);
        // Selects the entry equal to the saved time; if none matches, no selection call is made.
        for (int i=0;i<timeList.size();i++) {
            if (timeList.get(i).equals(MainActivity.mySettings.mySeek.time)) {
                timeSpinner.setSelection(i);
            }
        }

        Spinner incSpinner = seekPopup.getContentView().findViewById(R.id.incrementSpinner);
        final List<String> incList = new ArrayList<String>();
        incList.add("0");
        incList.add("1");
        incList.add("2");
        incList.add("3");
        incList.add("4");
        incList.add("5");
        incList.add("6");
        incList.add("7");
        incList.add("8");
        incList.add("9");
        incList.add("10");
        incList.add("12");
        incList.add("15");
        incList.add("20");
        incList.add("25");
        incList.add("30");
        incList.add("45");
        ArrayAdapter<String> incDataAdapter = new ArrayAdapter<String>(board, android.R.layout.simple_spinner_item, incList);
        incDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incSpinner.setAdapter(incDataAdapter);
        for (int i=0;i<incList.size();i++) {
            if (incList.get(i).equals(MainActivity.mySettings.mySeek.inc)) {
                incSpinner.setSelection(i);
            }
        }

        Spinner wildSpinner = seekPopup.getContentView().findViewById(R.id.wildSpinner);
        final List<String> wildList = new ArrayList<String>();
        // The fics entries are variant names that are sent as they are, while the other list holds
        // labels whose leading number is the code that gets sent.
        if (MainActivity.mySettings.fics) {
            wildList.add("Chess");
            wildList.add("crazyhouse");
            wildList.add("losers");
            wildList.add("suicide");
            wildList.add("atomic");
            wildList.add("wild fr");
        }
        else {
            wildList.add("0 - Chess");
            wildList.add("1 - Shuffle");
            wildList.add("2 - Shuffle");
            wildList.add("3 - Shuffle");
            wildList.add("4 - Shuffle");
            wildList.add("5 - Reversed");
            wildList.add("7 - 3 Pawns");
            wildList.add("8 - Advanced");
            wildList.add("9 - Two Kings");
            wildList.add("10 - Pawn Odds");
            wildList.add("11 - Knight Odds");
            wildList.add("12 - Rook Odds");
            wildList.add("13 - Queen Odds");
            wildList.add("14 - Rook Odds");
            wildList.add("15 - Bisoph/Knight");
            wildList.add("16 - Kriegspiel");
            wildList.add("17 - Loser's");
            wildList.add("18 - Power Chess");
            wildList.add("19 - KNNkp");
            wildList.add("20 - Loadgame");
            wildList.add("21 - Thematic");
            wildList.add("22 - Chess960");
            wildList.add("23 - Crazyhouse");
            wildList.add("25 - Three Checks");
            wildList.add("26 - Giveaway");
            wildList.add("27 - Atomic");
            wildList.add("28 - Shatranj");
            wildList.add("29 - Random Wild");
        }
        ArrayAdapter<String> wildDataAdapter = new ArrayAdapter<String>(board, android.R.layout.simple_spinner_item, wildList);
        wildDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wildSpinner.setAdapter(wildDataAdapter);
        // The stored wild value is matched as a prefix, because only the number or name is saved,
        // not the whole label. The first match is kept: "1 - Shuffle" comes before "10 - Pawn Odds".
        for (int i=0;i<wildList.size();i++) {
            if (wildList.get(i).startsWith(MainActivity.mySettings.mySeek.wild)) {
                wildSpinner.setSelection(i);
                break;
            }
        }

        // guests cannot play rated games
        if (MainActivity.mySettings.guest) {
            MainActivity.mySettings.mySeek.rated = false;
        }

        final ToggleButton ratedSwith = seekPopup.getContentView().findViewById(R.id.ratedToggle);
        final TextView ratedTextView = seekPopup.getContentView().findViewById(R.id.labelRated);
        // The listener is attached before setChecked so that later taps update the label.
        // setChecked only fires the listener when the state actually changes, so the label is also
        // set directly right after.
        ratedSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ratedTextView.setText("Rated");
                }
                else {
                    ratedTextView.setText("Unrated");
                }
            }
        });
        ratedSwith.setChecked(MainActivity.mySettings.mySeek.rated);
        if (MainActivity.mySettings.mySeek.rated) {
            ratedTextView.setText("Rated");
        }
        else {
            ratedTextView.setText("Unrated");
        }

        // Same pattern as the rated toggle: the listener first, then the saved state, then a
        // direct label write.
        final ToggleButton formulaSwith = seekPopup.getContentView().findViewById(R.id.formulaToggle);
        final TextView formulaTextView = seekPopup.getContentView().findViewById(R.id.labelFormula);
        formulaSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    formulaTextView.setText("Formula On");
                }
                else {
                    formulaTextView.setText("Formula Off");
                }
            }
        });
        formulaSwith.setChecked(MainActivity.mySettings.mySeek.formula);
        if (MainActivity.mySettings.mySeek.formula) {
            formulaTextView.setText("Formula On");
        }
        else {
            formulaTextView.setText("Formula Off");
        }

        final SeekBar minSeek = seekPopup.getContentView().findViewById(R.id.seekBarMin);
        final SeekBar maxSeek = seekPopup.getContentView().findViewById(R.id.seekBarMax);
        // Progress is set before the listeners are attached, so these calls skip the min/max
        // correction, and the labels are written directly below.
        minSeek.setProgress(MainActivity.mySettings.mySeek.minRating);
        maxSeek.setProgress(MainActivity.mySettings.mySeek.maxRating);
        final TextView minSeekText = seekPopup.getContentView().findViewById(R.id.labelMinRating);
        final TextView maxSeekText = seekPopup.getContentView().findViewById(R.id.labelMaxRating);
        minSeekText.setText("Min Rating " + MainActivity.mySettings.mySeek.minRating);
        maxSeekText.setText("Max Rating " + MainActivity.mySettings.mySeek.maxRating);

        // Keeps max above min: if max is dragged to or below min, it is pushed to min + 1. That
        // setProgress call fires this listener again with the new value, which passes the check
        // and updates the label. Example: with min at 1200 and max dragged to 1100, max becomes
        // 1201.
        maxSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress <= minSeek.getProgress()) {
                    maxSeek.setProgress(minSeek.getProgress()+1);
                }
                maxSeekText.setText("Max Rating " + maxSeek.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Mirror rule for the lower bar: min is pushed to max - 1 whenever it reaches or passes
        // max.
        minSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= maxSeek.getProgress()) {
                    minSeek.setProgress(maxSeek.getProgress()-1);
                }
                minSeekText.setText("Min Rating " + minSeek.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final Button btnPost = (Button) popupView.findViewById(R.id.btnPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String timeValue = (String)timeSpinner.getSelectedItem();
                String incValue = (String)incSpinner.getSelectedItem();
                String wildValue = (String)wildSpinner.getSelectedItem();

                // For the numbered labels the first two characters hold the code. "5 - Reversed"
                // gives "5 ", which trims to "5", and "22 - Chess960" gives "22". In fics mode the
                // whole name replaces it.
                String wildCode = wildValue.substring(0,2).trim();

                if (MainActivity.mySettings.fics) {
                    wildCode = wildValue;
                }
                int minRating = minSeek.getProgress();
                int maxRating = maxSeek.getProgress();

                boolean ratedValue = ratedSwith.isChecked();
                boolean formulaValue = formulaSwith.isChecked();

                // Saved before the rating adjustment below, so the stored max keeps the bar's own
                // value.
                MainActivity.mySettings.mySeek.time = timeValue;
                MainActivity.mySettings.mySeek.inc = incValue;
                MainActivity.mySettings.mySeek.wild = wildCode;
                MainActivity.mySettings.mySeek.rated = ratedValue;
                MainActivity.mySettings.mySeek.formula = formulaValue;
                MainActivity.mySettings.mySeek.minRating = minRating;
                MainActivity.mySettings.mySeek.maxRating = maxRating;

                // An open range is widened for the command only. With min 0 and max above 3490,
                // 9999 is sent, so the defaults 0 and 4000 go out as 0-9999.
                if (minRating == 0) {
                    if (maxRating > 3490) {
                        maxRating = 9999;
                    }
                }

                OutputDataClass oData = new OutputDataClass();

                if (MainActivity.mySettings.fics) {
                    // Example in fics mode with 3 minutes, no increment, crazyhouse, rated and no
                    // formula: "$seek 3 0 crazyhouse 0-9999 r\n". For "Chess" the variant name is
                    // left out.
                    oData.sendData = "$seek " + timeValue + " " + incValue + " ";

                    if (wildValue.equals("Chess")) {
                        oData.sendData += minRating + "-" + maxRating;
                    }
                    else {
                        oData.sendData += wildCode + " " + minRating + "-" + maxRating;
                    }
                }
                else {
                    // Example with the default settings: "multi seek 10 0 w0 0-9999 r n\n".
                    oData.sendData = "multi seek " + timeValue + " " + incValue + " w" + wildCode + " " + minRating + "-" + maxRating;
                }

                if (ratedValue) {
                    oData.sendData += " r";
                }
                else {
                    oData.sendData += " u";
                }

                if (formulaValue) {
                    oData.sendData += " f\n";
                }
                else {
                    // Without formula the fics form adds only the line end, while the other form
                    // appends " n" before it.
                    if (MainActivity.mySettings.fics) {
                        oData.sendData += "\n";
                    }
                    else {
                        oData.sendData += " n\n";
                    }
                }

                // In fics mode an "$unexamine" line is added to the queue ahead of the seek line.
                if (MainActivity.mySettings.fics) {
                    OutputDataClass oData1 = new OutputDataClass();
                    oData1.sendData = "$unexamine\n";
                    MainActivity.sendQueueConsole.add(oData1);
                }

                MainActivity.sendQueueConsole.add(oData);
                dismissSeekView();
            }
        });

        final Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSeekView();
            }
        });

        // Shown centered over the view with id screen in the board activity's layout.
        seekPopup.showAtLocation((View) board.findViewById(R.id.screen), Gravity.CENTER, 0, 0);

    }

}
