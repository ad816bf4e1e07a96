// Stand-in for the Zebra ASCII SDK's Command_admconnect ("admconnect ...").
package com.zebra.ASCII_SDK;

public class Command_admconnect extends Command {
    public void setPassword(String password) {
        put("password", password);
    }
}
