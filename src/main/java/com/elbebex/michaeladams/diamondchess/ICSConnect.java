/*
 * Shows either a login form for an internet chess server or a local board for play against the
 * Pulsar engine, and swaps between the two inside one activity. setLayoutToConnect builds the form
 * from stored preferences and wires its buttons. A login runs through makeConnection, which clears
 * the shared session state, queues an OutputDataClass request on MainActivity.sendQueueConsole and
 * switches to the console tab. startPulsar puts the one static PulsarBoardSquaresView into its own
 * layout, and the game menu calls startGame, retractMove, resign and mailGame, which edit
 * pulsarView.mygame directly and then redraw. The static fields myConnectView, popupShowing and
 * pulsarView are shared by these paths, so onCreate must run before any static method uses
 * myConnectView.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ICSConnect extends Activity 
{
    /**
     * Set in onCreate; the static removePulsar and the anonymous listeners reach the activity's
     * views, services and toasts through this reference.
     */
    static ICSConnect myConnectView;
    
    /**
     * Shared by the rules popup and the new-game popup, so only one of them can be open at a time;
     * each popup sets it when shown and its own buttons clear it.
     */
    static boolean  popupShowing = false;
    /**
     * Holds the open new-game popup's view so the Start handler can read the chosen variant,
     * level, color and engine switch; it is set to null after a game is started.
     */
    static PulsarNewGameView newGameViewWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
  	    super.onCreate(savedInstanceState);
  	    // Must be assigned before anything reaches removePulsar or the listeners that dereference
  	    // myConnectView.
  	    myConnectView = this;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds the screen unless the board is already attached to this activity's screen
        // container, so coming back to the activity during a local game leaves the board in place.
        if (pulsarView == null || pulsarView.getParent() == null || pulsarView.getParent() != findViewById(R.id.screen))
            setLayoutToConnect();
    }

    //***************************************************
    //                   ICS CONNECT METHODS
    //***************************************************
    void setLayoutToConnect()
    {
         // If the board is attached anywhere, it is detached and startPulsar reattaches it in a
         // fresh pulsar layout. removePulsar detaches the board before it calls this method, so
         // that call always builds the login form instead.
         if (pulsarView != null && pulsarView.getParent() != null)
         {
             LinearLayout screen = (LinearLayout) pulsarView.getParent();
             screen.removeView(pulsarView);
             startPulsar();    
        }
         else
         {
             // The custom-host controls start hidden and are shown below only when the stored
             // server choice is custom.
             setContentView(R.layout.connection);
             updateCustomControlVisiblity(false);
             Button con =  (Button)  findViewById(R.id.conBtnButton);
             Button congst = (Button) findViewById(R.id.guestConBtnButton);
             RadioButton radiofics = (RadioButton) findViewById(R.id.radioFics);
             RadioButton radioCustom = (RadioButton) findViewById(R.id.radioCustom);
             EditText name = (EditText) findViewById(R.id.conNameField);
             EditText pass = (EditText) findViewById(R.id.conPassField);
             CheckBox saveNamePass = (CheckBox) findViewById(R.id.savePassCheckbox);
             Button computer = (Button) findViewById(R.id.playComputer);
             SharedPreferences sp = MainActivity.getAppActivity().getSharedPreferences("com.example.diamondchess", Context.MODE_PRIVATE);
             // 1 means the box was explicitly checked and 2 means explicitly unchecked; the
             // default 0, used when nothing was stored, keeps whatever mySettings already holds.
             long savepass = sp.getLong("save_name_pass", 0);
           
             if (savepass == 1)
             {
                 saveNamePass.setChecked(true);
                 MainActivity.mySettings.saveNamePass = true;
             }
             else
             if (savepass == 2)
             {
                 saveNamePass.setChecked(false);   
                 MainActivity.mySettings.saveNamePass = false; 
             }
             else
                 saveNamePass.setChecked(MainActivity.mySettings.saveNamePass);
             
             // Stores 1 or 2 rather than a boolean so a later read can tell an explicit choice
             // from the missing-key default 0.
             saveNamePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
             {
                 @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                 {
                      if (isChecked)
                          MainActivity.mySettings.saveNamePass = true;
                      else
                          MainActivity.mySettings.saveNamePass = false;
                      SharedPreferences sp = MainActivity.getAppActivity().getSharedPreferences("com.example.diamondchess", Context.MODE_PRIVATE);
                      int v = 1;
                      if (MainActivity.mySettings.saveNamePass == false)
                          v = 2;
                      sp.edit().putLong("save_name_pass", v).apply();                     
                 }
             });
      
             // Any value other than "custom", including the empty default and "icc", selects the
             // first radio button and keeps the custom controls hidden.
             String server = sp.getString("server_preference", "");
            
             if (server == null)
             {
                 radiofics.setChecked(true);
             }
             else
                 if (server.equals("icc"))
                     radiofics.setChecked(true);
                 else
                     if (server.equals("custom"))
                     {
                         radioCustom.setChecked(true);
                         updateCustomControlVisiblity(true);
                     }
                     else
                         radiofics.setChecked(true);
              
             // Prefills the name and password only when saving is enabled; the radio listener
             // calls it again after each server change.
             updateNamePass();
            
             computer.setOnClickListener(new View.OnClickListener() 
             {			
                @Override				
                public void onClick(View v) 
                {
                    // Local play is refused while amPlayingAnyGame finds an open server game with
                    // a matching relation value.
                    if (amPlayingAnyGame())
                        Toast.makeText(ICSConnect.myConnectView, "Finish your ICS game to play the computer.", Toast.LENGTH_LONG).show();
                    else
                        startPulsar();
                }

            });	
            
            con.setOnClickListener(new View.OnClickListener() 
            {			
   		        @Override				
   		        public void onClick(View v) 
   		        {
   		        	// The fields are read when the button is clicked, so whatever text is in them
   		        	// at that moment is sent and, through makeConnection, saved.
   		        	makeConnection(false, true, name.getText().toString(), pass.getText().toString());
   		        }
   	        });	
            
            congst.setOnClickListener(new View.OnClickListener() 
            {			
   		        @Override				
   		        public void onClick(View v) 
   		        {
   		        	// A guest login uses the fixed name and an empty password, and makeConnection
   		        	// skips saving credentials for it.
   		        	makeConnection(true, true, "guest", "");
   		        }
   	        });	
            
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.groupradio);
            
            // Every change is written straight to preferences so the next setLayoutToConnect
            // restores the same button; any id that is not custom is stored as fics.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {  
                    SharedPreferences sp = MainActivity.getAppActivity().getSharedPreferences("com.example.diamondchess", Context.MODE_PRIVATE);

                    if (checkedId == R.id.radioFics)
                    {
                        sp.edit().putString("server_preference", "fics").apply();
                        updateCustomControlVisiblity(false);
                    }
                    else
                        if (checkedId == R.id.radioCustom)
                        {
                            sp.edit().putString("server_preference", "custom").apply();
                            updateCustomControlVisiblity(true);
                        }
                        else
                        {
                            sp.edit().putString("server_preference", "fics").apply();
                            updateCustomControlVisiblity(false);
                        }
                    updateNamePass();
                }
            });

           
            return;
         }    

    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the hidden controls still take up their space and the
     * form does not shift when they appear.
     */
    void updateCustomControlVisiblity(boolean on)
    {
        TextView custommsg = (TextView) findViewById(R.id.tvcustommessage);
        TextView customlabel = (TextView) findViewById(R.id.customlabel);
        EditText custominput = (EditText) findViewById(R.id.custominput);
    
        if (on)
        {
            custommsg.setVisibility(View.VISIBLE);
            customlabel.setVisibility(View.VISIBLE);
            custominput.setVisibility(View.VISIBLE);
        }
        else
        {
            custommsg.setVisibility(View.INVISIBLE);
            customlabel.setVisibility(View.INVISIBLE);
            custominput.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * A stored value that is empty leaves the matching field alone, so text already typed is not
     * wiped.
     */
    void updateNamePass()
    {
        if (MainActivity.mySettings.saveNamePass)
        {
        
            EditText name = (EditText) findViewById(R.id.conNameField);
            EditText pass = (EditText) findViewById(R.id.conPassField);
            SharedPreferences sp = MainActivity.getAppActivity().getSharedPreferences("com.example.diamondchess", Context.MODE_PRIVATE);
            String key = sp.getString("server_preference", "");
        
            key = "fics";
            // Keys are built as prefix + "_name" and prefix + "_pass", the same scheme
            // saveNamePass writes with.
            String nm = sp.getString(key + "_" + "name", "");
            if (nm != null && !nm.equals(""))
                name.setText(nm);
        
        
            String pw = sp.getString(key + "_" + "pass", "");

            if (pw != null && !pw.equals(""))
                pass.setText(pw);
        }
        
    }
    
    /**
     * Does nothing unless saving is enabled; otherwise it writes the current field text, even when
     * empty, under the same keys updateNamePass reads.
     */
    void saveNamePass()
    {
        if (!MainActivity.mySettings.saveNamePass)
            return;
        
        EditText name = (EditText) findViewById(R.id.conNameField);
        EditText pass = (EditText) findViewById(R.id.conPassField);
        SharedPreferences sp = MainActivity.getAppActivity().getSharedPreferences("com.example.diamondchess", Context.MODE_PRIVATE);
        String key = sp.getString("server_preference", "");
        key = "fics";
        String nm = name.getText().toString();
        sp.edit().putString(key + "_" + "name", nm).apply();
        String pw = pass.getText().toString();
        sp.edit().putString(key + "_" + "pass", pw).apply();
    }
    
    /**
     * guest picks the fixed credentials over username and password; autoconnect decides whether
     * the custom host field is looked at. Every path ends on the console tab.
     */
    void makeConnection(boolean guest, boolean autoconnect, String username, String password)
    {
    	try
        {
            // Clears the old session first so the parser, open-game list and board game do not
            // carry state from the previous login.
            resetConnection();
    		
            if (guest == false)
                saveNamePass();
            
            OutputDataClass g = new OutputDataClass();
    		
            if (autoconnect)
            {
                RadioButton custom = (RadioButton) findViewById(R.id.radioCustom);
                EditText thehost1 = (EditText) findViewById(R.id.custominput);
         
                // The custom host is used only when the custom button is checked and the host text
                // is non-empty; otherwise the default host is used. The fics flag is set in both
                // branches.
                if (custom.isChecked() && thehost1.getText() != null && !thehost1.getText().toString().equals(""))
              	    g.host = thehost1.getText().toString();
                else
                    g.host = "freechess.org"; 

                MainActivity.mySettings.fics = true;
            }
            else
            {
                g.host = "freechess.org";
                MainActivity.mySettings.fics = true;
            }
    		
            // The port is 5000 whatever host was chosen.
            g.port = 5000;
    		
            if (guest)
            {
                g.userName = "guest";
                g.password = "";
            }
            else
            {
                g.userName = username;
                g.password = password;
            }
    		
            // The parser is reset before the request is queued, so it reads the new session from a
            // clean state.
            MainActivity.icsParser.reset();
            // No socket is opened here; the request object is only added to the shared queue for
            // its consumer to act on.
            MainActivity.sendQueueConsole.add(g);
            
            closeKeyboard();
            MainActivity.gameV.host.setCurrentTab(MainActivity.CONSOLE_TAB);

        }
    	catch (Exception e)
    	{
            // Even when building the request throws, the user is still moved to the console tab.
            MainActivity.gameV.host.setCurrentTab(MainActivity.CONSOLE_TAB);
    	}
        
    }
    
    /**
     * Clears the user's identity, the board's game, the open-game list, the started-game flag, the
     * seek graph data and the console prefix so a new login starts from defaults.
     */
    void resetConnection()
    {
    	try
        {
            MainActivity.mySettings.whoAmI = "";
            BoardSquaresView.lastPrimary = "*";
            ICSConsole.sendPrefix = "Command";
            DataParsing.openGames.clear();
            BoardSquaresView.mygame = new GameState();
            MainActivity.mySettings.startedAPlayedGame = false;
            MainActivity.mySettings.seekViewData = new seekGraphData();
        }
    	catch (Exception e){}
        
    }

    /**
     * Hides the soft keyboard using the name field's window token; if the field is not in the
     * current layout, findViewById returns null and the exception is caught.
     */
    void closeKeyboard()
    {
        try
        {
            EditText nameField = (EditText) findViewById(R.id.conNameField);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameField.getWindowToken(),
	      		InputMethodManager.HIDE_NOT_ALWAYS);
        }
              
        catch (Exception e){}
    }

    

    //***************************************************
    //                    PULSAR METHODS
    //***************************************************

    static PulsarBoardSquaresView pulsarView;
    
    /**
     * Returns early when the current layout has no screen container or the board is not attached;
     * otherwise it detaches the board so setLayoutToConnect takes its form-building branch.
     */
    public static void removePulsar()
    {
        LinearLayout screen = (LinearLayout) myConnectView.findViewById(R.id.screen); 
        
        if (screen == null)
            return;
        
        if (pulsarView == null || pulsarView.getParent() == null)
            return;
        
        screen.removeView(pulsarView);
        myConnectView.setLayoutToConnect();
    }
    
    /**
     * Keeps a single static board instance across layout switches so the game in mygame survives
     * them. The pulsar layout is inflated again on each call, so its buttons are rewired each
     * time.
     */
    private void startPulsar()
    {
        boolean sound = MainActivity.mySettings.gameSounds;
        
        // Detaches MainActivity's own board view from whatever container holds it.
        if (MainActivity.mySquares.getParent() != null)
        {
            LinearLayout screen = (LinearLayout) MainActivity.mySquares.getParent();
            screen.removeView(MainActivity.mySquares);
        }
        
        
        // Created on first use; later calls only push the current sound setting into the existing
        // view, which keeps its game state.
        if (pulsarView == null)
            pulsarView = new PulsarBoardSquaresView(this, 0, 0, sound);
        else
          pulsarView.updateSettings(0, 0, sound); 
        
       setContentView(R.layout.pulsar_layout);
               
        LinearLayout screen = (LinearLayout) findViewById(R.id.screen);
        // addView throws if the child still has a parent, so every caller detaches pulsarView
        // before this point.
        screen.addView(pulsarView);
        
      
        pulsarView.invalidate();
        
        // This button leaves local play and returns to the login form through removePulsar.
        Button computer = (Button) myConnectView.findViewById(R.id.iccButton);
        
        computer.setOnClickListener(new View.OnClickListener() 
        {           
            @Override               
            public void onClick(View v) 
            {
                removePulsar();
            }

        });
        
        Button rules = (Button) findViewById(R.id.rulesButton);
        
        rules.setOnClickListener(new View.OnClickListener() 
        {           
            @Override               
            public void onClick(View v) 
            {
                // The flag is shared with showNewGame, so a second tap or the other popup cannot
                // open an overlapping window.
                if (popupShowing)
                    return;
                
                popupShowing = true;
                
                LayoutInflater layoutInflater 
                    = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                
                View popupView = layoutInflater.inflate(R.layout.rules_layout, null);  
                
                // Fills the screen in both directions and is not focusable.
                final PopupWindow popupWindow = new PopupWindow(
                                            popupView, 
                                            ViewGroup.LayoutParams.MATCH_PARENT, 
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            false);  
                
                popupWindow.showAtLocation((View) myConnectView.findViewById(R.id.screen), Gravity.CENTER, 0, 0);

                Button done = (Button) popupView.findViewById(R.id.btnDone);
        
                done.setOnClickListener(new View.OnClickListener() 
                {            
                    @Override
                    public void onClick(View v) 
                    {
                        // Clearing the shared flag lets either popup be opened again.
                        popupShowing = false;
                        popupWindow.dismiss();
                    }

                });  
                
                WebView webView = (WebView) popupWindow.getContentView().findViewById(R.id.webView);
                
                // The rules page is loaded from the app's bundled assets.
                webView.loadUrl("file:///android_asset/rules.html");
            }

        });  
        
        
        Button game  = (Button) findViewById(R.id.gameButton);
        
        game.setOnClickListener(new View.OnClickListener() 
        {           
            @Override
            public void onClick(View v)
            {
               // The menu is anchored on the tapped Game button.
               PopupMenu popup = new PopupMenu(ICSConnect.myConnectView, v);
              
               populatePulsarMenu(popup);
            }

        });  
    }
    
    /**
     * Item ids that link the menu entries added in populatePulsarMenu to the cases of its switch.
     */
    final int CHOICE_ONE_ID = 1;
    final int CHOICE_TWO_ID = 2;
    final int CHOICE_THREE_ID = 3;
    final int CHOICE_FOUR_ID = 4;
    final int CHOICE_FIVE_ID = 5;
    final int CHOICE_SIX_ID = 6;  

    
    void populatePulsarMenu(PopupMenu popup)
    {
        popup.getMenu().add( 0,CHOICE_ONE_ID, 0, "New Game" );
        popup.getMenu().add( 0,CHOICE_TWO_ID, 0, "Rematch" );
        popup.getMenu().add( 0,CHOICE_THREE_ID, 0, "Retract Move" );
        
        // An empty gameNumber means no result has been recorded yet: resign writes the result text
        // there, while startGame and retractMove clear it. A finished game offers Mail instead of
        // Resign.
        if (pulsarView.mygame.gameNumber.equals(""))
            popup.getMenu().add( 0,CHOICE_FIVE_ID, 0, "Resign" );
        else
            popup.getMenu().add( 0,CHOICE_SIX_ID, 0, "Mail Game" );
       
        // The listener may be set after show because it only runs on later item clicks.
        popup.show();
        
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item) 
            {
                switch( item.getItemId() ) 
                {
                case CHOICE_ONE_ID: //"New Game"
                    showNewGame();
                break;
                case CHOICE_TWO_ID: //"Rematch"
                    // In a timed game both clocks are stopped before startGame resets the game and
                    // sets new clocks.
                    if (pulsarView.mygame.timedGame)
                    {
                        pulsarView.stopPlayerClock();
                        pulsarView.stopComputerClock();
                    }
                    startGame();
                break;
                case CHOICE_THREE_ID: //Retract
                    // A retract is ignored while the engine is searching in an untimed game;
                    // retractMove itself refuses while it searches in a timed game.
                    if (pulsarView.mySettings.enginePlay && pulsarView.mygame.timedGame == false && pulsarView.gettingAPulsarMove)
                    {
                        //if Pulsar is moving
                    }
                    else
                        retractMove();
                break;
                case CHOICE_FIVE_ID: //Resign
                    // Checks again that no result is recorded, so a game can only be resigned
                    // once.
                    if (pulsarView.mygame.gameNumber.equals(""))
                    {
                        // In a timed game the native search is aborted so the resignation goes
                        // through at once; in an untimed game a resign is ignored while the engine
                        // is searching.
                        if (pulsarView.mySettings.enginePlay && pulsarView.mygame.timedGame && pulsarView.gettingAPulsarMove)
                        {
                            abortSearchNow();
                            resign();
                        }
                        else
                            if (pulsarView.mySettings.enginePlay && pulsarView.mygame.timedGame == false && pulsarView.gettingAPulsarMove)
                            {
                                //if Pulsar is moving do nothing
                            }
                            else
                                resign();
                    }
                break;
                case CHOICE_SIX_ID:
                    mailGame();
                break;
                }
          
                return true;
            }
        });
    }
    
    /**
     * Opens the new-game popup unless another popup is open. Start copies its choices into mygame
     * and settings before startGame runs, so startGame sees them; Cancel only dismisses the popup.
     */
    void showNewGame()
    {
        if (ICSConnect.popupShowing)
            return;
        
        ICSConnect.popupShowing = true;
        
        LayoutInflater layoutInflater 
         = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        View popupView = layoutInflater.inflate(R.layout.new_game_layout, null);  
        
        final PopupWindow popupWindow = new PopupWindow(
                                    popupView, 
                                    ViewGroup.LayoutParams.MATCH_PARENT, 
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    false);  
        
        popupWindow.showAtLocation((View) ICSConnect.myConnectView.findViewById(R.id.screen), Gravity.CENTER, 0, 0);  
        
        Button done = (Button) popupView.findViewById(R.id.btnCancel);
        
        done.setOnClickListener(new View.OnClickListener() 
        {            
            @Override
            public void onClick(View v) 
            {
                ICSConnect.popupShowing = false;
                popupWindow.dismiss();
            }

        });  
        
       
        // Built from the current game and settings so the popup can show the existing choices.
        newGameViewWindow = new PulsarNewGameView(popupWindow, pulsarView.mygame, pulsarView.mySettings);
      
        Button startgame = (Button) popupView.findViewById(R.id.btnStart);
        
        startgame.setOnClickListener(new View.OnClickListener() 
        {            
            @Override
            public void onClick(View v) 
            {
                ICSConnect.popupShowing = false;
                pulsarView.mygame.ratingType =  newGameViewWindow.variantChoice;
                // Levels are zero-based in the popup and maxDepth is one higher, so level choice 0
                // gives maxDepth 1.
                pulsarView.mygame.maxDepth = newGameViewWindow.levelChoice + 1;
                pulsarView.mygame.colorChoice = newGameViewWindow.colorChoice;
                pulsarView.mySettings.enginePlay = newGameViewWindow.computerSwitch.isChecked();

                startGame();
                popupWindow.dismiss();
                newGameViewWindow = null;
            }

        });  
    }
    
    /**
     * Sends the game's PGN from getPgn as the body of an email through the system chooser; any
     * exception, such as no matching app, is caught.
     */
    void mailGame()
    {
        try
        {
            Intent email = new Intent(Intent.ACTION_SEND);
  
            String pgn = pulsarView.mygame.getPgn();
  
            email.setType("vnd.android.cursor.dir/email");
            email.putExtra(Intent.EXTRA_SUBJECT, "Pulsar Chess on Android Game");
            email.putExtra(Intent.EXTRA_TEXT, pgn);
            startActivity(Intent.createChooser(email, "Send email..."));
        }
        
        catch (Exception e){}
    }
    
    /**
     * Resets the move lists, counters, result and clock state, then sets the time control, player
     * color, titles and names. Either the engine moves first or legal moves are computed for the
     * human, and finally the variant and level are stored.
     */
    void startGame()
    {
        pulsarView.mygame.moveList.clear();
        pulsarView.mygame.reverseMoveList.clear();
        pulsarView.mygame.lastFrom = -1;
        pulsarView.mygame.lastTo = -1;
        pulsarView.mygame.postop = 0;
        pulsarView.mygame.scrollMoveTop = pulsarView.mygame.moveTop = 0;
        pulsarView.mygame.resultCode = "*";
        pulsarView.mygame.moveNumber = "";
        pulsarView.mygame.gameNumber = "";
        pulsarView.startStopClock("0");
        
        // Levels above maxDifficulties make a timed game. Offsets 1 to 7 map to 3, 5, 10, 15, 25,
        // 40 and 60 minutes; for example maxDifficulties + 2 gives 300 seconds.
        if (pulsarView.mygame.maxDepth > pulsarView.mygame.maxDifficulties)
        {
            pulsarView.mygame.timedGame = true;

            if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 1)
                pulsarView.mygame.timeControl =  3 * 60;
            else
                if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 2)
                    pulsarView.mygame.timeControl =  5 * 60;
                else
                    if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 3)
                        pulsarView.mygame.timeControl =  10 * 60;
                    else
                        if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 4)
                            pulsarView.mygame.timeControl =  15 * 60;
                        else
                            if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 5)
                                pulsarView.mygame.timeControl =  25 * 60;
                            else
                                if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 6)
                                    pulsarView.mygame.timeControl =  40 * 60;
                                else
                                    if (pulsarView.mygame.maxDepth == pulsarView.mygame.maxDifficulties + 7)
                                        pulsarView.mygame.timeControl =  60 * 60;

            // Both clocks start from the same formatted time control. For an offset past 7 no
            // branch matches and the previous timeControl is kept.
            int sec = pulsarView.mygame.timeControl;
            pulsarView.mygame.whiteClock = pulsarView.mygame.getClockFromSeconds(sec + "");
            pulsarView.mygame.blackClock = pulsarView.mygame.getClockFromSeconds(sec + "");
        }
        else
        {
            pulsarView.mygame.timedGame = false;
            pulsarView.mygame.whiteClock = "";
            pulsarView.mygame.blackClock = "";

        }
       
        // "Rotate" swaps colors on every game except the first, which keeps the current
        // playerColor. Other choices are copied as they stand, and the checks below treat anything
        // other than "White" as black.
        if ((pulsarView.mygame.colorChoice.startsWith("Rotate")) && pulsarView.mygame.firstGame == false)
        {
            if (pulsarView.mygame.playerColor.equals("White"))
                pulsarView.mygame.playerColor = "Black";
            else
                pulsarView.mygame.playerColor = "White";
        }
        else
            if (pulsarView.mygame.firstGame && pulsarView.mygame.colorChoice.startsWith("Rotate"))
            {
                
            }
            else
                pulsarView.mygame.playerColor = pulsarView.mygame.colorChoice;
            
       
        // When the engine plays, its side gets the title "C" and the human's side gets an empty
        // title; two-player games clear both titles.
        if (pulsarView.mygame.playerColor.equals("White"))
        {
            pulsarView.mygame.whiteTitle = "";
            if (pulsarView.mySettings.enginePlay == false)
                pulsarView.mygame.blackTitle = "";
            else
                pulsarView.mygame.blackTitle = "C";
        }
        else
        {
            pulsarView.mygame.blackTitle = "";
            if (pulsarView.mySettings.enginePlay == false)
                pulsarView.mygame.whiteTitle = "";
            else
                pulsarView.mygame.whiteTitle = "C";
        }
        
        if (pulsarView.mySettings.enginePlay == false)
        {
            pulsarView.mygame.whiteName = "Player";
            pulsarView.mygame.blackName = "Player2";
        }
        else
        {
            if  (pulsarView.mygame.playerColor.equals("White"))
            {
                pulsarView.mygame.whiteName = "Player";
                pulsarView.mygame.blackName = "Pulsar";
            }
            else
            {
                pulsarView.mygame.whiteName =  "Pulsar";
                pulsarView.mygame.blackName = "Player";
            }
        }
       
        pulsarView.mygame.reloadMovesFromMoveList();

        // When the human plays black against the engine, the engine is asked for the first move;
        // otherwise legal moves are computed for the side to move.
        if (pulsarView.mygame.playerColor.equals("Black") && pulsarView.mySettings.enginePlay == true)
            pulsarView._getAPulsarMove();
        else
            pulsarView.mygame.fetchMoves(); 

        pulsarView.promotionShowing = false;
    
        pulsarView.invalidate();
        
        if (pulsarView.mySettings.pulsarSounds)
            pulsarView.playSound("gamestart");
        
        // Uses a different preferences file from the connection settings.
        SharedPreferences sp = ICSConnect.myConnectView.getSharedPreferences("com.example.pulsarchessengine", Context.MODE_PRIVATE);
        
        sp.edit().putString("variant_type", pulsarView.mygame.ratingType).apply();
        // Stores maxDepth + 1 as the level, so a game at maxDepth 3 writes 4.
        sp.edit().putLong("level_type", pulsarView.mygame.maxDepth + 1).apply();
    }
    
    /**
     * Against the engine it removes two plies, the engine's reply and the player's move, so the
     * player is to move again. Two-player games remove one ply. The board is then rebuilt from the
     * move list, the clocks are adjusted and any recorded result is cleared.
     */
    void retractMove()
    {
        if (pulsarView.mySettings.enginePlay)
        {
            if (pulsarView.mygame.timedGame && pulsarView.gettingAPulsarMove)
                return;
            
            // A white player may only retract on their own turn (even moveTop) once a full pair
            // exists; moveTop 4 drops plies 3 and 2, leaving 2.
            if (pulsarView.mygame.playerColor.equals("White") && ((pulsarView.mygame.moveTop % 2 != 0) || (pulsarView.mygame.moveTop < 2)))
                return;
            
            // A black player needs odd moveTop of at least 3, so the engine's opening ply is never
            // removed; moveTop 3 drops plies 2 and 1, leaving 1.
            if (pulsarView.mygame.playerColor.equals("Black") && ((pulsarView.mygame.moveTop % 2 != 1) || (pulsarView.mygame.moveTop < 3)))
                return;

            //Regular call plus Remove last 2 - one on comp move
            pulsarView.mygame.moveList.remove(pulsarView.mygame.moveTop - 1);
            // moveList and reverseMoveList are parallel, so the same index is removed from both
            // and moveTop is kept equal to their length.
            pulsarView.mygame.reverseMoveList.remove(pulsarView.mygame.moveTop - 1);
            pulsarView.mygame.moveTop--;
            
            //One on player move
            pulsarView.mygame.moveList.remove(pulsarView.mygame.moveTop - 1);
            pulsarView.mygame.reverseMoveList.remove(pulsarView.mygame.moveTop - 1);
            pulsarView.mygame.moveTop--;
            
            if (pulsarView.mygame.postop > 0)
                pulsarView.mygame.postop--;

            // Keeps the scroll position in step with the shortened list.
            pulsarView.mygame.scrollMoveTop = pulsarView.mygame.moveTop;
            
            // The position is rebuilt from the remaining moves before the legal moves are
            // recomputed for it.
            pulsarView.mygame.reloadMovesFromMoveList();
            pulsarView.mygame.fetchMoves();
            
            // Once a timed game is back at the start, both clocks are reset to the full time
            // control.
            if (pulsarView.mygame.timedGame && pulsarView.mygame.moveTop == 0)
            {
                pulsarView.mygame.blackClock = pulsarView.mygame.getClockFromSeconds(pulsarView.mygame.timeControl + "");
                pulsarView.mygame.whiteClock = pulsarView.mygame.getClockFromSeconds(pulsarView.mygame.timeControl + "");
            }
            else
                if (pulsarView.mygame.timedGame)
                {

                }
        } 
        else
        {
            // A two-player game with no moves has nothing to retract.
            if (pulsarView.mygame.moveTop == 0)
                return;
            
            pulsarView.mygame.moveList.remove(pulsarView.mygame.moveTop - 1);
            pulsarView.mygame.reverseMoveList.remove(pulsarView.mygame.moveTop - 1);
            pulsarView.mygame.moveTop--;
            
            if (pulsarView.mygame.postop > 0)
                pulsarView.mygame.postop--;

            pulsarView.mygame.scrollMoveTop = pulsarView.mygame.moveTop;

            
            pulsarView.mygame.reloadMovesFromMoveList();
            pulsarView.mygame.fetchMoves();
            
            if (pulsarView.mygame.timedGame && pulsarView.mygame.moveTop == 0)
            {
                pulsarView.mygame.blackClock = pulsarView.mygame.getClockFromSeconds(pulsarView.mygame.timeControl + "");
                pulsarView.mygame.whiteClock = pulsarView.mygame.getClockFromSeconds(pulsarView.mygame.timeControl + "");

                // At moveTop 0 playerOnMove is true only when playerColor is White, so the white
                // clock is the one restarted in that case.
                if (playerOnMove())
                {
                    int inc1 = 1;
                    // The clock update takes milliseconds, so a 180-second control is passed as
                    // "180000".
                    pulsarView.mygame.runningClockUpdate("W", (pulsarView.mygame.timeControl * 1000) + "", inc1 + "");
                }
                else
                {
                    int inc1 = 1;
                    pulsarView.mygame.runningClockUpdate("B", (pulsarView.mygame.timeControl * 1000) + "", inc1 + "");
                }

                pulsarView.startStopClock("1");
            }
            else
                if (pulsarView.mygame.timedGame)
                {
                    // Mid-game, the clocks are stopped and the one for the side now to move is
                    // started.
                    pulsarView.startStopClock("0");

                    if (playerOnMove())
                        pulsarView.startPlayerClock();
                    else
                        pulsarView.startComputerClock();
                }

        }
        
        // Clears any result so play can go on and the Resign item comes back in the menu.
        pulsarView.mygame.gameNumber = "";
        pulsarView.invalidate();
    }
    
    
    /**
     * White moves at even moveTop and black at odd; for example moveTop 3 with the player on black
     * returns true.
     */
    boolean playerOnMove()
    {
        if (pulsarView.mygame.moveTop % 2 == 1 && pulsarView.mygame.playerColor.equals("Black"))
            return true;

        if (pulsarView.mygame.moveTop % 2 == 0 && pulsarView.mygame.playerColor.equals("White"))
            return true;

        return false;
    }
    
    /**
     * Acts only when no result is recorded. Against the engine the player is always the one
     * resigning; in two-player games the side to move resigns. It then sets resultCode, stops a
     * timed clock, redraws and saves the game as PGN.
     */
    void resign()
    {
        if (pulsarView.mygame.gameNumber.equals(""))
        {
            if (pulsarView.mySettings.enginePlay)
                pulsarView.mygame.gameNumber = "Player Resigns";
            else
                if (pulsarView.mygame.moveTop % 2 == 0 && pulsarView.mygame.playerColor.equals("White"))
                    pulsarView.mygame.gameNumber = "Player Resigns";
                else
                    if (pulsarView.mygame.moveTop % 2 == 1 && pulsarView.mygame.playerColor.equals("Black"))
                        pulsarView.mygame.gameNumber = "Player Resigns";
                    else
                        pulsarView.mygame.gameNumber = "Player2 Resigns";

            // Against the engine resultCode is "1" when the player is white and "0" when black; in
            // two-player games it is "1" at even moveTop and "0" at odd.
            if (pulsarView.mySettings.enginePlay && pulsarView.mygame.playerColor.equals("White"))
                pulsarView.mygame.resultCode = "1";
            else
                if (pulsarView.mySettings.enginePlay && pulsarView.mygame.playerColor.equals("Black"))
                    pulsarView.mygame.resultCode = "0";
                else
                    if (pulsarView.mygame.moveTop % 2 == 0)
                        pulsarView.mygame.resultCode = "1";
                    else
                        pulsarView.mygame.resultCode = "0";

            if (pulsarView.mygame.timedGame)
                pulsarView.startStopClock("0");

            pulsarView.from = -1;

            if (pulsarView.mySettings.pulsarSounds )
                pulsarView.playSound("gameend");

            pulsarView.invalidate();

            // Saved only after gameNumber and resultCode are set, so the stored PGN includes the
            // result.
            pulsarView.mygame.saveToPgn();
        }
    }
    
    /**
     * Returns true as soon as any open game has relationToGame "-1" or "1"; an empty list returns
     * false.
     */
    boolean amPlayingAnyGame()
    {
        for (int i = 0; i < DataParsing.openGames.size(); i++)
        {
            GameState val = DataParsing.openGames.get(i);
            
            if (val.relationToGame.equals("-1") || val.relationToGame.equals("1"))
                return true;
        }
        
        return false;
    }

    /**
     * Implemented in native code; resigning during a timed game calls it to stop the engine's
     * search first.
     */
    public native void abortSearchNow();
}
