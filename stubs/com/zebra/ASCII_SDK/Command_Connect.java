// Stand-in for the Zebra ASCII SDK's Command_Connect ("connect ...").
package com.zebra.ASCII_SDK;

public class Command_Connect extends Command {
    public void setpassword(String password) {
        put("password", password);
    }
}
