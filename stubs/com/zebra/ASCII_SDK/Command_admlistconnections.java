// Stand-in for the Zebra ASCII SDK's Command_admlistconnections ("admlistconnections").
package com.zebra.ASCII_SDK;

public class Command_admlistconnections extends Command {
}
