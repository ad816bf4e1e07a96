// Stand-in for the Zebra ASCII SDK's Command_GetCapabilities ("getcapabilities").
package com.zebra.ASCII_SDK;

public class Command_GetCapabilities extends Command {
}
