// Stand-in for the Zebra ASCII SDK's Command_GetVersion ("getversion").
package com.zebra.ASCII_SDK;

public class Command_GetVersion extends Command {
}
