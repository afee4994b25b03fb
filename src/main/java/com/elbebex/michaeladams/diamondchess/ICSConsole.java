/*
 * Runs the chat console screen for a chess server session inside one activity, swapping between a
 * console layout and a channel-picker list layout with setContentView. Typed lines are wrapped in
 * the current channel tell or send prefix and added to MainActivity.sendQueueConsole. Each console
 * build hands its TextView, ScrollView and the activity to MainActivity.consoleManager, whose
 * updateChat then redraws the chat. The static fields typeOfView, myChannelShowing and sendPrefix
 * hold the current mode, channel and prefix, so they persist for the process and every rebuilt
 * layout reads them to label its buttons. setupConsole must run before updateChat, because it
 * points the console manager at the newly inflated views.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ICSConsole extends Activity {
    /**
     * Static so that the static resetChannels can fill it; onResume replaces it each time and
     * setupChannelsList binds it to the list.
     */
    static CustomListAdapter mychannels_adapter;
    public static List<String> lv_channels_list;
    static ListView channelList;
    /**
     * Compared only against console_view (2) and channels_view (1), so the screen starts in plain
     * console mode.
     */
    static int typeOfView = 2;
    static int console_view = 2;
    static int channels_view = 1;
    /**
     * A value of -1 means no channel has been picked, and every label check tests for a value
     * greater than -1.
     */
    static int myChannelShowing = -1;
    /**
     * "Command" means no prefix is added; any other value is a menu title such as "Tell 50 " that
     * is put in front of text typed in console view.
     */
    static String sendPrefix = "Command";
    /**
     * Kept so the list click listener can pass the activity as the dialog context, since `this`
     * there would be the listener.
     */
    Activity self;

    @Override
    public void onResume() {
        super.onResume();
        // Runs before updateChat so that the console manager writes into the views inflated here
        // rather than into stale ones.
        setupConsole();
        MainActivity.consoleManager.updateChat();
        self = this;
        closeKeyboard();
        // The list is rebuilt on every resume, so a custom channel added through the dialog does
        // not survive a pause and resume.
        lv_channels_list = new ArrayList<String>();
        mychannels_adapter = new CustomListAdapter(this, android.R.layout.simple_list_item_1, lv_channels_list);
        resetChannels();
        setTellerVisibility();
        Button tellerButton = (Button)findViewById(R.id.tellerButton);
        tellerButton.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(View view){
                    tellerAction();
                }
            });
        
    }
    
    /**
     * Only acts when the tell manager holds entries; it then replaces the input text with the name
     * returned by getName(false).
     */
    void tellerAction(){
        if(MainActivity.mySettings.tellManager.getSize() > 0){
            EditText editText = (EditText)findViewById(R.id.input);
            editText.setText("");
            editText.append(MainActivity.mySettings.tellManager.getName(false));
        }
    }
    
    /**
     * The button is shown only in console view with a non-empty tell manager; INVISIBLE keeps its
     * space in the layout. Any exception, or a layout without the button, leaves it unchanged.
     */
    void setTellerVisibility(){
       try{
            Button b = (Button)findViewById(R.id.tellerButton);
            if(b != null){
                if(MainActivity.mySettings.tellManager.getSize() > 0 && typeOfView == console_view)
                    b.setVisibility(View.VISIBLE);
                else b.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e){}
    }


    /**
     * No content view is set here; onResume, which always follows onCreate, inflates the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.consoleManager.updateChat();
    }

    /**
     * These are menu item ids; populateSendPefixMenu counts ids 2 to 6 upward from CHOICE_ONE, and
     * its click switch matches the same numbers.
     */
    static int CHOICE_ONE = 1;
    static int CHOICE_TWO = 2;
    static int CHOICE_THREE = 3;
    static int CHOICE_FOUR = 4;
    static int CHOICE_FIVE = 5;

    /**
     * Replaces the whole content view, so the console views are gone until setupConsole runs
     * again.
     */
    void setupChannelsList(){
        setContentView(R.layout.list_view_layout2);
        findViewById(android.R.id.content).getRootView().setBackgroundColor(0xFFFFFFFF);
        channelList = (ListView) findViewById(R.id.ListView201);
        channelList.setAdapter(mychannels_adapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    // Rows 0 and 1 are the two fixed header rows that resetChannels adds first:
                    // row 0 does nothing and row 1 opens the custom-channel dialog.
                    if(position == 0)return;
                    if(position == 1){
                        InputDialogClass i = new InputDialogClass();
                        i.showInput("Input Channel Number.", self);
                        return;
                    }
                    Object myObject = mychannels_adapter.getItem(position);
                    String stringObject = myObject.toString();
                    // Rows read "<number> <name>", so the text before the first space is parsed:
                    // "50 General Chat" gives 50. A failed parse keeps the previous
                    // myChannelShowing.
                    if (stringObject.contains(" ")) {
                        String pos1 = stringObject.substring(0,
                                                             stringObject.indexOf(" "));
                        try {
                            myChannelShowing = Integer.parseInt(pos1);
                        } catch (Exception e) {
                        }
                    }
                    // Joins the channel if the chat log has no entries for it yet, then rebuilds
                    // the console in channel mode.
                    updateChannelAsNeeded(myChannelShowing);
                    typeOfView = channels_view;
                    setupConsole();
                    MainActivity.consoleManager.updateChat();
                }
            });
    }

    /**
     * Inflates the console again and rebinds every listener on each call. Buttons are labelled by
     * mode: console mode shows sendPrefix on send and hides reset, while channel mode shows
     * "Channels List" on send and shows reset.
     */
    void setupConsole(){
        
        setContentView(R.layout.console);
        TextView consoleTextScreen = (TextView)findViewById(R.id.tv);
        ScrollView scroller = (ScrollView) findViewById(R.id.scrllvwNo1);
        MainActivity.consoleManager.mainConsole = consoleTextScreen;
        MainActivity.consoleManager.scrollView = scroller;
        MainActivity.consoleManager.consoleAcivity = this;
        consoleTextScreen.setTextSize(MainActivity.mySettings.fontSize);
        consoleTextScreen.setVerticalScrollBarEnabled(true);
        consoleTextScreen.setHorizontallyScrolling(false);
        setTellerVisibility();
        Button tellerButton = (Button)findViewById(R.id.tellerButton);
        tellerButton.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(View view){
                    tellerAction();
                }
            });
        
        send = (Button) findViewById(R.id.sendbutton);
        // The reset button leaves the current channel by clearing myChannelShowing and returning
        // to console mode.
        final Button reset = (Button) findViewById(R.id.removeChannelButton);
        if(typeOfView == console_view){send.setText(sendPrefix); reset.setVisibility(View.INVISIBLE);}
        else{send.setText("Channels List");reset.setVisibility(View.VISIBLE);}
            final Button channels = (Button)findViewById(R.id.channelsButton);
            if(typeOfView == channels_view)channels.setText("Console");
            else{ 
                if(myChannelShowing > -1)
                    channels.setText("Channel " + myChannelShowing);
                else channels.setText("Channels");
            }
            send.setOnClickListener(new android.view.View.OnClickListener(){
                    public void onClick(View view){
                        // In channel view the send button returns to the channel list; in console
                        // view it opens the prefix menu.
                        if(typeOfView == channels_view){
                            setupChannelsList();
                            return;
                        }
                        PopupMenu popup = new PopupMenu(MainActivity.getAppContext(), view);
                        populateSendPefixMenu(popup);

                    }});
            reset.setOnClickListener(new android.view.View.OnClickListener(){
                    public void onClick(View view){
                        myChannelShowing = -1;
                        typeOfView = console_view;
                        reset.setVisibility(view.INVISIBLE);
                        setTellerVisibility();
                        channels.setText("Channels List");
                        send.setText(sendPrefix);
                        MainActivity.consoleManager.updateChat();
                    }});


            // Toggles the mode. From console view with a channel chosen it switches to channel
            // view; with no channel chosen it opens the list. From channel view it returns to the
            // console and keeps myChannelShowing, so the label reads "Channel N".
            channels.setOnClickListener(new android.view.View.OnClickListener(){
                    public void onClick(View view){
                        if(typeOfView == console_view){
                            if(myChannelShowing > -1){
                                typeOfView = channels_view;
                                channels.setText("Console");
                                send.setText("Channels List");
                                reset.setVisibility(View.VISIBLE);
                                setTellerVisibility();
                                MainActivity.consoleManager.updateChat();
                                return;
                            }
                            setupChannelsList();
                            return;
                        }
                        typeOfView = console_view;
                        setTellerVisibility();
                        if(myChannelShowing > -1)channels.setText("Channel " + myChannelShowing);
                        else channels.setText("Channels");
                        send.setText(sendPrefix);
                        reset.setVisibility(View.INVISIBLE);
                        MainActivity.consoleManager.updateChat();
                    }});

            final EditText input = (EditText)findViewById(R.id.input);
            // Enter is detected by the text watcher: once the last character is a newline, the
            // whole field is sent as one line.
            input.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s){}
                    public void beforeTextChanged(CharSequence s,int start,int count,int after){}
                    public void onTextChanged(CharSequence s,int start,int before,int count){
                        if(s.length() > 0){
                            CharSequence lastAdd = s.subSequence(s.length() - 1, s.length());
                       
                            if(lastAdd.toString().equalsIgnoreCase("\n")){
                                final OutputDataClass od = new OutputDataClass();
                                od.sendData = input.getText().toString();
								// Strips the trailing newline, so "hi\n" becomes "hi" and a lone
								// "\n" becomes empty, then echoes the text as "typed_text" before
								// any prefix is added.
								if(od.sendData.length() > 0){
									String check = od.sendData.substring(od.sendData.length() - 1, od.sendData.length());
									if(check.equalsIgnoreCase("\n")){
										if(od.sendData.length() == 1)
                                            od.sendData = "";
										else od.sendData = od.sendData.substring(0, od.sendData.length() - 1);
										od.addChat(od.sendData, "typed_text");
									}
								}
                                // a leading "/" sends the text as a raw command without any tell prefix
                                if(typeOfView == channels_view && !od.sendData.startsWith("/")){
                                    // In channel 50, "hi" becomes "$tell 50 hi" when the fics
                                    // setting is on, and "multi tell 50 hi" otherwise.
                                    if(MainActivity.mySettings.fics)
                                        od.sendData = "$tell " + myChannelShowing + " " + od.sendData;
                                    else od.sendData = "multi tell " + myChannelShowing + " " + od.sendData;
                                }
                                else if (typeOfView == console_view && !od.sendData.startsWith("/") && !(sendPrefix.equals("Command"))){
                                    // With prefix "Tell 50 ", "hi" becomes "Tell 50 hi", because
                                    // the trailing space in the menu title separates the two.
                                    od.sendData = sendPrefix + od.sendData;
                                }
                                // The slash is removed only when text follows it, so "/who" is
                                // sent as "who" while a lone "/" is sent unchanged.
                                if(od.sendData.startsWith("/") && od.sendData.length() > 1)
                                    od.sendData = od.sendData.substring(1);
                                    
                                ReentrantLock sendQlock = new ReentrantLock();
                                try{
                                    sendQlock.lock();
                                    MainActivity.sendQueueConsole.add(od);
                                }finally{ sendQlock.unlock();}
                                // Clearing the field fires onTextChanged again with empty text,
                                // which the length check ignores.
                                input.setText("");
                                closeKeyboard();
                                input.invalidate();
                            }

                        }
                    }
                });
            // Tapping the chat text hides the soft keyboard.
            consoleTextScreen.setOnClickListener(new android.view.View.OnClickListener(){
                        public void onClick(View view){
                            closeKeyboard();
                        }});

    }
    /**
     * Set by setupConsole so the prefix menu listener can relabel it; it stays null until the
     * first console build.
     */
    Button send = null;

    /**
     * Clears the adapter and adds the two header rows first, because the list click handler treats
     * positions 0 and 1 specially. The fics setting then picks which channel list follows.
     */
    static void resetChannels(){
        mychannels_adapter.clear();
        mychannels_adapter.add("touch the channel you want to enter");
        mychannels_adapter.add("tap here to add a custom channel.");
        if(MainActivity.mySettings.fics){
            mychannels_adapter.add("1 Help");
            mychannels_adapter.add("2 Discussions About FICS");
            mychannels_adapter.add("6 Interfaces");
            mychannels_adapter.add("30 Books and Knowledge");
            mychannels_adapter.add("34 Sports");
            mychannels_adapter.add("35 Music");
            mychannels_adapter.add("36 Math and Physics");
            mychannels_adapter.add("37 Philosophy");
            mychannels_adapter.add("39 Politics");
            mychannels_adapter.add("40 Religion");
            mychannels_adapter.add("49 Mamer Tournaments");
            mychannels_adapter.add("50 General Chat");
            mychannels_adapter.add("60 Chess Openings/Theory");
            mychannels_adapter.add("64 Computer Chess");
            mychannels_adapter.add("83 General Computer");
            mychannels_adapter.add("84 Mac Channel");
            mychannels_adapter.add("85 Linux Channel");
            mychannels_adapter.add("86 Windows Channel");
            mychannels_adapter.add("88 Programming");
            mychannels_adapter.add("91 Suicide Chess Channel");
            mychannels_adapter.add("92 Wild Chess");
            mychannels_adapter.add("97 Crazyhouse Channel");
            mychannels_adapter.add("98 Losers Chess");
            mychannels_adapter.add("99 Atomic Chess Channel");
            
        }
        else{
			
            mychannels_adapter.add("250 Lobby (English)");
            mychannels_adapter.add("165 chess.FM");
            mychannels_adapter.add("1 Basic Help - Moderated");
            mychannels_adapter.add("2 Experienced Help");
            mychannels_adapter.add("43 Chess Theory");
            mychannels_adapter.add("34 Sports");
			mychannels_adapter.add("46 Tomato");
			mychannels_adapter.add("222 Slomato");
			mychannels_adapter.add("224 Cooly");
			mychannels_adapter.add("97 Politics");
			mychannels_adapter.add("103 Religion");
			mychannels_adapter.add("203 Mobile Apps");
			mychannels_adapter.add("71 Spanish");
			mychannels_adapter.add("67 British");
			mychannels_adapter.add("76 Italian");
			mychannels_adapter.add("73 German");
			mychannels_adapter.add("72 French");
			mychannels_adapter.add("78 Scandinavian");
            mychannels_adapter.add("280 BettingBot");
        }

        mychannels_adapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard using the input field's window token; any failure of the lookup or
     * the call is ignored.
     */
    void closeKeyboard(){
        try{
            EditText input = (EditText)findViewById(R.id.input);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }catch(Exception e){}
    }
    /**
     * If any chat log entry has the type "N" or "N-qtell", the channel counts as joined and
     * nothing is sent. Otherwise channel 50 queues "+channel 50" when the fics setting is on, or
     * "multi +channel 50" followed by "multi lasttells 50".
     */
    void updateChannelAsNeeded(int channelNum){
        String chan = "" + channelNum;
        String qchan = channelNum + "-qtell";
        for(int i = 0; i < MainActivity.mySettings.chatLog.size(); i++){
            String b = MainActivity.mySettings.chatLog.getType(i);
            if(b.equals(chan) || b.equals(qchan))return;
        }
        OutputDataClass od = new OutputDataClass();
        od.sendData = "";
        if(MainActivity.mySettings.fics){
            od.sendData = "+channel " + channelNum;
            MainActivity.sendQueueConsole.add(od);
            return;
        }
        od.sendData = "multi +channel " + channelNum;
        MainActivity.sendQueueConsole.add(od);
        // A fresh object is used for the second command so that the one already queued keeps its
        // text.
        od = new OutputDataClass();
        od.sendData = "";
        od.sendData = "multi lasttells " + channelNum;
        MainActivity.sendQueueConsole.add(od);
        
    }
    /**
     * Builds the prefix menu with "Command" followed by up to five "Tell N " entries. Each entry
     * comes from a distinct chat log type that parses to a positive number, scanning from the
     * newest entry.
     */
    void populateSendPefixMenu(android.widget.PopupMenu pop){
        Map<String, Integer> memory = new HashMap<String, Integer>();
        pop.getMenu().add(0, CHOICE_ONE, 0, "Command");
        int itemID = CHOICE_ONE;
        // Scanning from the end of the log puts the most recent channels first. For example, types
        // "2", "50", "typed_text", "50" from oldest to newest give Command, Tell 50, Tell 2.
        for(int i = MainActivity.mySettings.chatLog.size()-1; i >=0; i--){
            if(memory.containsKey(MainActivity.mySettings.chatLog.getType(i)))
                continue;
            String tell = MainActivity.mySettings.chatLog.getType(i);
            memory.put(tell, 1);
            try{
                Integer channelNum = Integer.parseInt(tell);
                if(channelNum > 0){
                    itemID++;
                    pop.getMenu().add(0, itemID, 0, "Tell " + tell + " ");
                }
            }catch (Exception e) {}
            // itemID reaches 6 after the fifth channel entry, which caps the menu at six items.
            if(itemID == 6)break;
        }

        pop.show();
        pop.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener(){
                public boolean onMenuItemClick(MenuItem item){
                    // Ids 2 to 6 copy the item title, including its trailing space, as the new
                    // prefix.
                    switch(item.getItemId()){
                    case (1):
                        sendPrefix = "Command";
                        break;
                    case (2):
                        sendPrefix = item.getTitle().toString();
                        break;
                    case (3):
                        sendPrefix = item.getTitle().toString();
                        break;
                    case (4):
                        sendPrefix = item.getTitle().toString();
                        break;
                    case (5):
                        sendPrefix = item.getTitle().toString();
                        break;
                    case (6):
                        sendPrefix = item.getTitle().toString();
                        break;
                    default:
                        break;
                    }
                    // The send button is relabelled only if setupConsole has already assigned it.
                    if(send != null)
                        send.setText(sendPrefix);
                    return true;}
            });}
    /**
     * Builds a dialog from input_dialog_layout; one InputListener handles both buttons, and only
     * OK has an effect.
     */
    public class InputDialogClass{
        public void showInput(String titleText, Context context){
            View promptDialogView = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(titleText);
            alertDialogBuilder.setView(promptDialogView);
            InputListener diaLis = new InputListener(promptDialogView);
            alertDialogBuilder.setPositiveButton("OK",diaLis);
            alertDialogBuilder.setNegativeButton("Cancel",diaLis);
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }

        public class InputListener implements DialogInterface.OnClickListener{
            String type = null; 
            View promptDialogView;
            InputListener(View view){
                promptDialogView = view;
            }
            
            public void onClick(DialogInterface dialog, int whichButton){
                
                if(whichButton == DialogInterface.BUTTON_POSITIVE){
                    String newChan = getPromptText();
                    int channelNum = -1;
                    try{
                        channelNum = Integer.parseInt(newChan);
                    }catch(Exception e){channelNum = -1;}
                    // Only channel numbers from 0 to 499 are accepted, so "600" or non-numeric
                    // text (parsed as -1) closes the dialog with no change.
                    if(channelNum <0 || channelNum >= 500)return;
                    // The row uses the "<number> <name>" form, so a later tap on it parses back to
                    // channelNum.
                    mychannels_adapter.add(newChan + " user channel");
                    mychannels_adapter.notifyDataSetChanged();
                    // Switches to channel view on the new channel, redraws the console, then joins
                    // the channel if it is not already in the log.
                    typeOfView = channels_view;
                    myChannelShowing = channelNum;
                    setupConsole();
                    MainActivity.consoleManager.updateChat();
                    updateChannelAsNeeded(channelNum);
                }
                
            }

            /**
             * Reads the typed text from the dialog's own view, because the field belongs to the
             * dialog and not to the activity layout.
             */
            String getPromptText(){

				EditText et = (EditText)promptDialogView.findViewById(R.id.editText_prompt);
				return et.getText().toString();
            }

        }
        
    }
}
