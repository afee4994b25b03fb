/*
 * A settings screen that rebuilds its whole layout in setupSettings each time it resumes. It first
 * reads current values from the shared MainActivity.mySettings object, then wires two seek bars,
 * several toggle buttons and four spinners to it. Each listener writes its change back into
 * mySettings and immediately saves it as a long in one private SharedPreferences file, under its
 * own key. The board, background and piece spinners also call invalidate on MainActivity.mySquares
 * so the board is redrawn. Stored type numbers are 1-based, while spinner positions are 0-based,
 * so values are shifted by one in each direction.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class ICSSettings extends Activity {

    /**
     * 0-based spinner position for the board colour list, kept as boardColorType minus 1; the
     * board spinner's listener also updates it.
     */
    int boardChoice;
    int applicationChoice;
    int piecesChoice;
    /**
     * Snapshot of the 1-based stored types taken when the screen is built, unlike the 0-based
     * *Choice fields above.
     */
    int initialBoardChoice;
    int initialApplicationChoice;
    int initialPiecesChoice;

    //**************** onResume  ****************
    @Override
    public void onResume() {
        // setupSettings calls setContentView, so every resume builds a fresh view tree and new
        // listeners and reloads the displayed values from mySettings.
        super.onResume();
        setupSettings();
    }




    //**************** onCreate **************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here, so no view exists until onResume runs setupSettings.
        super.onCreate(savedInstanceState);
    }

//**************** setFontLabelSize **************
    void setFontLabelSize(TextView fontSizeLabel){
        // Pads small sizes with a leading zero so the label keeps two digits: a fontSize of 5
        // shows "Font size 05", while 12 shows "Font size 12".
        if (MainActivity.mySettings.fontSize > 7) {
            fontSizeLabel.setText("Font size " + MainActivity.mySettings.fontSize);
        } else {
            fontSizeLabel.setText("Font size 0" + MainActivity.mySettings.fontSize);
        }

    }

//**************** setAnalysisFontLabelSize **************
    void setAnalysisFontLabelSize(TextView fontSizeLabel){
        // Same padding rule as setFontLabelSize, applied to analysisFontSize: 6 gives "Analysis
        // Font size 06".
        if (MainActivity.mySettings.analysisFontSize > 7) {
            fontSizeLabel.setText("Analysis Font size " + MainActivity.mySettings.analysisFontSize);
        } else {
            fontSizeLabel.setText("Analysis Font size 0" + MainActivity.mySettings.analysisFontSize);
        }

    }
    //**************** setupSettings **************
    void setupSettings() {

        // Subtracting 1 turns the stored type into a spinner position: boardColorType 3 gives
        // boardChoice 2, which is "Purple" in the list built below.
        boardChoice = MainActivity.mySettings.boardColorType - 1;
        applicationChoice = MainActivity.mySettings.applicationColorType - 1;
        piecesChoice = MainActivity.mySettings.pieceType - 1;
        initialBoardChoice = MainActivity.mySettings.boardColorType;
        initialApplicationChoice = MainActivity.mySettings.applicationColorType;
        initialPiecesChoice = MainActivity.mySettings.pieceType;

        // The layout must be inflated before any findViewById call below, or those lookups have
        // nothing to find.
        setContentView(R.layout.diamond_settings);


        final SeekBar fontSeekBar = (SeekBar)findViewById(R.id.fontSeekBar);
        // The progress is set before the change listener is attached further down, so loading the
        // stored size does not trigger a save.
        fontSeekBar.setProgress(MainActivity.mySettings.fontSize);

        final SeekBar analysisFontSeekBar = (SeekBar)findViewById(R.id.analysisFontSeekBar);
        analysisFontSeekBar.setProgress(MainActivity.mySettings.analysisFontSize);

        final TextView fontSizeLabel = (TextView)findViewById(R.id.fontSizeLabel);

        // The label starts from the stored size; after that, the seek bar listener keeps it in
        // step.
        setFontLabelSize(fontSizeLabel);

        final TextView analysisFontSizeLabel = (TextView)findViewById(R.id.analysisFontSizeLabel);

        setAnalysisFontLabelSize(analysisFontSizeLabel);

                fontSeekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                                // onProgressChanged runs on every step of a drag, so each
                                // intermediate size is written to mySettings and saved, not just
                                // the final one.
                                MainActivity.mySettings.fontSize = progress;

                                // putLong widens the int size to a long; apply queues the write
                                // instead of waiting for it to finish.
                                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("font_size", MainActivity.mySettings.fontSize).apply();

                                // The label is refreshed after mySettings changes because
                                // setFontLabelSize reads the value from mySettings, not from the
                                // progress argument.
                                setFontLabelSize(fontSizeLabel);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        }
                );

        analysisFontSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Same pattern as the main font bar: update mySettings first, then save
                        // under "analysis_font_size", then refresh the label from mySettings.
                        MainActivity.mySettings.analysisFontSize = progress;

                        MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("analysis_font_size", MainActivity.mySettings.analysisFontSize).apply();

                        setAnalysisFontLabelSize(analysisFontSizeLabel);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );


        final ToggleButton timestampChatSwitch = (ToggleButton) findViewById(R.id.timestampChatSwitch);

        // The checked state is set before the listener is attached, so showing the stored value
        // does not write it back.
        timestampChatSwitch.setChecked(MainActivity.mySettings.timeStampChat);

        // Toggle settings are stored as 1 for on and 2 for off
        timestampChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The branch just copies isChecked into mySettings; the saved value is then
                // derived from the field rather than from isChecked.
                if (isChecked) {
                    MainActivity.mySettings.timeStampChat = true;

                } else {
                    MainActivity.mySettings.timeStampChat = false;
                }
                // Saved under "timestamp_chat": checked gives 1, unchecked gives 2.
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("timestamp_chat", (MainActivity.mySettings.timeStampChat ? 1 : 2)).apply();
            }
        });

        final ToggleButton tellsInGameSwitch = (ToggleButton) findViewById(R.id.tellsInGameSwitch);

        // Same pattern as the chat timestamp toggle: load the state, then attach a listener that
        // saves 1 or 2 under "tells_in_game".
        tellsInGameSwitch.setChecked(MainActivity.mySettings.tellsInGameConsole);

        tellsInGameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.tellsInGameConsole = true;

                } else {
                    MainActivity.mySettings.tellsInGameConsole = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("tells_in_game", (MainActivity.mySettings.tellsInGameConsole ? 1 : 2)).apply();
            }
        });

        final ToggleButton notifyInGameSwitch = (ToggleButton) findViewById(R.id.notifyInGameSwitch);

        // Loads notifyInGameConsole, then saves changes under "notify_in_game" using the 1/2
        // encoding.
        notifyInGameSwitch.setChecked(MainActivity.mySettings.notifyInGameConsole);

        notifyInGameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.notifyInGameConsole = true;

                } else {
                    MainActivity.mySettings.notifyInGameConsole = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("notify_in_game", (MainActivity.mySettings.notifyInGameConsole ? 1 : 2)).apply();
            }
        });

        final ToggleButton channelsInGameSwitch = (ToggleButton) findViewById(R.id.channelsInGameSwitch);

        // Loads channelsInGameConsole, then saves changes under "channels_in_game" using the 1/2
        // encoding.
        channelsInGameSwitch.setChecked(MainActivity.mySettings.channelsInGameConsole);

        channelsInGameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.channelsInGameConsole = true;

                } else {
                    MainActivity.mySettings.channelsInGameConsole = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("channels_in_game", (MainActivity.mySettings.channelsInGameConsole ? 1 : 2)).apply();
            }
        });

        final ToggleButton gameSoundsSwitch = (ToggleButton) findViewById(R.id.gamesounds);

        // Loads gameSounds, then saves changes under "game_sounds" using the 1/2 encoding.
        gameSoundsSwitch.setChecked(MainActivity.mySettings.gameSounds);

        gameSoundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.gameSounds = true;

                } else {
                    MainActivity.mySettings.gameSounds = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("game_sounds", (MainActivity.mySettings.gameSounds ? 1 : 2)).apply();
            }
        });

        final ToggleButton observeSoundsSwitch = (ToggleButton) findViewById(R.id.observesounds);

        // Loads observeGameSounds, then saves changes under "observe_sounds" using the 1/2
        // encoding.
        observeSoundsSwitch.setChecked(MainActivity.mySettings.observeGameSounds);

        observeSoundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.observeGameSounds = true;

                } else {
                    MainActivity.mySettings.observeGameSounds = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("observe_sounds", (MainActivity.mySettings.observeGameSounds ? 1 : 2)).apply();
            }
        });

        final ToggleButton otherSoundsSwitch = (ToggleButton) findViewById(R.id.othersounds);

        // Loads otherSounds, then saves changes under "other_sounds" using the 1/2 encoding.
        otherSoundsSwitch.setChecked(MainActivity.mySettings.otherSounds);

        otherSoundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.otherSounds = true;

                } else {
                    MainActivity.mySettings.otherSounds = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("other_sounds", (MainActivity.mySettings.otherSounds ? 1 : 2)).apply();
            }
        });

        final ToggleButton autoQueenSwitch = (ToggleButton) findViewById(R.id.autoqueen);

        // Loads autoQueen, then saves changes under "auto_queen" using the 1/2 encoding.
        autoQueenSwitch.setChecked(MainActivity.mySettings.autoQueen);

        autoQueenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.autoQueen = true;

                } else {
                    MainActivity.mySettings.autoQueen = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("auto_queen", (MainActivity.mySettings.autoQueen ? 1 : 2)).apply();
            }
        });

        final ToggleButton premoveSwitch = (ToggleButton) findViewById(R.id.premove);

        // Loads preMove, then saves changes under "pre_move" using the 1/2 encoding.
        premoveSwitch.setChecked(MainActivity.mySettings.preMove);

        premoveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.preMove = true;

                } else {
                    MainActivity.mySettings.preMove = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("pre_move", (MainActivity.mySettings.preMove ? 1 : 2)).apply();
            }
        });

        final ToggleButton moveArrowSwitch = (ToggleButton) findViewById(R.id.movearrow);

        // Loads drawMoveArrows, then saves changes under the key "draw_arrow", whose name differs
        // from the field name.
        moveArrowSwitch.setChecked(MainActivity.mySettings.drawMoveArrows);

        moveArrowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.drawMoveArrows = true;

                } else {
                    MainActivity.mySettings.drawMoveArrows = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("draw_arrow", (MainActivity.mySettings.drawMoveArrows ? 1 : 2)).apply();
            }
        });

        final Spinner boardSpinner = (Spinner) findViewById(R.id.boardSpinner);
        // The listener is attached before the adapter and the initial selection. A Spinner reports
        // its selection through onItemSelected after layout, so this handler can also run when the
        // screen opens, not only when the user picks a colour.
        boardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                boardChoice = pos;
                // Adding 1 turns the position back into a stored type: picking "Blue" at position
                // 0 stores 1. The type is set first, then setBoardColors runs and mySquares is
                // asked to redraw.
                MainActivity.mySettings.boardColorType = boardChoice + 1;
                MainActivity.mySettings.setBoardColors();
                MainActivity.mySquares.invalidate();
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("board_colors", MainActivity.mySettings.boardColorType).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The order of this list fixes the stored type numbers as index plus 1. "Marble" is at
        // index 8, so it is saved as 9. Inserting or reordering entries changes which colour every
        // saved value selects.
        List<String> boardColorsList = new ArrayList<String>();
        boardColorsList.add("Blue");
        boardColorsList.add("Green");
        boardColorsList.add("Purple");
        boardColorsList.add("Gray");
        boardColorsList.add("Tan");
        boardColorsList.add("Green-2");
        boardColorsList.add("Light Tan");
        boardColorsList.add("Light Blue");
        boardColorsList.add("Marble");
        boardColorsList.add("Olive");
        boardColorsList.add("Cherry");
        boardColorsList.add("Wood");
        ArrayAdapter<String> boardColorsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, boardColorsList);
        boardColorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boardSpinner.setAdapter(boardColorsAdapter);

        // Selects the position equal to boardChoice when it lies from 0 to 11. If no index
        // matches, no selection is made and the spinner shows its first entry, Blue.
        for (int i=0;i<boardColorsList.size();i++) {
            if (boardChoice == i)
            {
                boardSpinner.setSelection(i);
                break;
            }
        }

        final Spinner backgroundSpinner = (Spinner) findViewById(R.id.applicationSpinner);
        // Same flow as the board spinner, for the application background: the position plus 1 goes
        // into applicationColorType, then setApplicationBackgroundColor runs, mySquares redraws,
        // and the value is saved under "application_colors".
        backgroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                applicationChoice = pos;
                MainActivity.mySettings.applicationColorType = applicationChoice + 1;
                MainActivity.mySettings.setApplicationBackgroundColor();
                MainActivity.mySquares.invalidate();
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("application_colors", MainActivity.mySettings.applicationColorType).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Seven entries; as with board colours, the stored type is index plus 1, so "White" at
        // index 5 is saved as 6.
        List<String> applicationColorsList = new ArrayList<String>();
        applicationColorsList.add("Blue");
        applicationColorsList.add("Green");
        applicationColorsList.add("Gray");
        applicationColorsList.add("Green-2");
        applicationColorsList.add("Beige");
        applicationColorsList.add("White");
        applicationColorsList.add("Black");
        ArrayAdapter<String> applicationColorsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, applicationColorsList);
        applicationColorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(applicationColorsAdapter);

        // Restores the saved background choice only when applicationChoice is from 0 to 6;
        // otherwise the spinner keeps its first entry.
        for (int i=0;i<applicationColorsList.size();i++) {
            if (applicationChoice == i)
            {
                backgroundSpinner.setSelection(i);
                break;
            }
        }


        final Spinner analysisLinesSpinner = (Spinner) findViewById(R.id.analysisLines);
        analysisLinesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The stored line count is the position plus 1, so choosing "3" at index 2 saves
                // analysisLines 3. No redraw is requested for this setting.
                MainActivity.mySettings.analysisLines = pos+1;
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("analysis_lines", MainActivity.mySettings.analysisLines).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        List<String> nAnalysisLines = new ArrayList<String>();
        nAnalysisLines.add("1");
        nAnalysisLines.add("2");
        nAnalysisLines.add("3");
        nAnalysisLines.add("4");
        nAnalysisLines.add("5");

        ArrayAdapter<String> analysisLinesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, nAnalysisLines);
        analysisLinesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analysisLinesSpinner.setAdapter(analysisLinesAdapter);

        // Only counts from 1 to 5 map to a list entry, as count minus 1. Any other stored value,
        // such as 0 or 7, shows index 0, labelled "1".
        if (MainActivity.mySettings.analysisLines > 0 && MainActivity.mySettings.analysisLines < 6) {
            analysisLinesSpinner.setSelection(MainActivity.mySettings.analysisLines - 1);
        } else {
            analysisLinesSpinner.setSelection(0);
        }

        final Spinner piecesSpinner = (Spinner) findViewById(R.id.piecesSpinner);
        // Piece choice follows the board pattern, but no setter is called: pieceType is set
        // directly, mySquares is asked to redraw, and the value is saved under "piece_types".
        piecesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                piecesChoice = pos;
                MainActivity.mySettings.pieceType = piecesChoice + 1;
                MainActivity.mySquares.invalidate();
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("piece_types", MainActivity.mySettings.pieceType).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Ten piece sets whose stored type is index plus 1: "Eyes" at index 2 is saved as 3, and
        // "USCF-2" at index 9 as 10.
        List<String> pieceSetsList = new ArrayList<String>();
        pieceSetsList.add("Fantasy");
        pieceSetsList.add("Spacial");
        pieceSetsList.add("Eyes");
        pieceSetsList.add("Merida");
        pieceSetsList.add("Alpha");
        pieceSetsList.add("MongeMix");
        pieceSetsList.add("USCF");
        pieceSetsList.add("Merida-2");
        pieceSetsList.add("Alpha-2");
        pieceSetsList.add("USCF-2");
        ArrayAdapter<String> piecesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, pieceSetsList);
        piecesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        piecesSpinner.setAdapter(piecesAdapter);

        // Restores the saved set only when piecesChoice is from 0 to 9; otherwise the spinner
        // shows "Fantasy".
        for (int i=0;i<pieceSetsList.size();i++) {
            if (piecesChoice == i)
            {
                piecesSpinner.setSelection(i);
                break;
            }
        }

        final ToggleButton showCoordinates = (ToggleButton) findViewById(R.id.coordinatesToggle);

        // Loads showCoordinates, then saves changes under "show_coordinates" as 1 or 2. Unlike the
        // spinners above, this toggle does not request a board redraw.
        showCoordinates.setChecked(MainActivity.mySettings.showCoordinates);

        showCoordinates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.mySettings.showCoordinates = true;

                } else {
                    MainActivity.mySettings.showCoordinates = false;
                }
                MainActivity.getAppActivity().getSharedPreferences("com.elbebex.sampleuser.diamondchess",MainActivity.getAppContext().MODE_PRIVATE).edit().putLong("show_coordinates", (MainActivity.mySettings.showCoordinates ? 1 : 2)).apply();
            }
        });

    }
}
