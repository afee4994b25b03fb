/*
 * Shows a popup for typing a say, whisper or kibitz message and queues the typed line for sending.
 * createMessageWindow inflates the layout, prefills the command word and wires the send button;
 * pressing it adds the text plus a newline to MainActivity.sendQueueConsole and then closes the
 * window through dismissSendMessageView. ICSBoard.popupShowing is set while the window is up and
 * cleared both on that path and by the window's dismiss listener.
 */
package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

public class SendMessageClass {

    //PopupWindow
    PopupWindow messagePopup = null;
    /**
     * Supplies the inflater and the view the popup is centred on.
     */
    ICSBoard board;

    SendMessageClass(ICSBoard i)
    {
        board = i;
    }

    void dismissSendMessageView()
    {
        // The null check lets this run when no popup is up; dismiss also fires the listener, which
        // clears the same state.
        if (messagePopup != null) {
            messagePopup.dismiss();
            messagePopup = null;
        }
        ICSBoard.popupShowing = false;
    }


    void createMessageWindow(String type)
    {

        // Any other type shows nothing.
        if (!type.equals("say") && !type.equals("whisper") && !type.equals("kibitz")) return;

        MainActivity.mySquares.setPrimary();

        //mark the popup as showing
        ICSBoard.popupShowing = true;
        //inflate the send message layout for the popup window

        LayoutInflater layoutInflater = (LayoutInflater) board.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final  View addFormFieldView = layoutInflater.inflate(R.layout.send_message
                , null);

        // The last argument makes the popup focusable, which lets its text field take keyboard
        // input.
        messagePopup = new PopupWindow(addFormFieldView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        //when the popup is dismissed, reset the popup state
        messagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ICSBoard.popupShowing = false;
                messagePopup = null;
            }
        });

        final EditText inputText = (EditText) addFormFieldView.findViewById(R.id.inputmessage);
        inputText.setText("");

        // The command word is prefilled, so the sent line reads e.g. "say hello".
        if (type.equals("say")) inputText.append("say ");
        else if (type.equals("whisper")) inputText.append("whisper ");
        else if (type.equals("kibitz")) inputText.append("kibitz ");

        // we need to find and setup the click listener on the button INSIDE this newly inflated view
        final Button confirmAddBtn  = (Button) addFormFieldView.findViewById(R.id.sendMessageButton);
        confirmAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OutputDataClass odc = new OutputDataClass();
                // The whole field, command word included, is sent as one line.
                odc.sendData = inputText.getText() + "\n";
                MainActivity.sendQueueConsole.add(odc);

                dismissSendMessageView();

            }
        });

        //put the popup window up
        messagePopup.showAtLocation((View) board.findViewById(R.id.screen), Gravity.CENTER, 0, 0);

    }

}
