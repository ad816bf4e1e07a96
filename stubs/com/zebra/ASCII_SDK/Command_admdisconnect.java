// Stand-in for the Zebra ASCII SDK's Command_admdisconnect ("admdisconnect").
package com.zebra.ASCII_SDK;

public class Command_admdisconnect extends Command {
}
