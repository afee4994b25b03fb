/*
 * Carries the fields of one outgoing message (port, host, credentials, payload, message and type),
 * with port -1 and empty strings until set; addChat fills only message and type.
 */
package com.elbebex.michaeladams.diamondchess;

public class OutputDataClass {

    int port;
    String userName;
    String password;
    String host;
    String sendData;
    String message;
    String type;



    public OutputDataClass(){
        this.port = -1;
        this.userName = "";
        this.password = "";
        this.host = "";
        this.sendData = "";
        this.message = "";
        this.type = "";
    }

    void addChat(String message, String chatType){

        this.type = chatType;
        this.message = message;


    }

}
