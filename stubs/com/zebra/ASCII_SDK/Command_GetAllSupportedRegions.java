// Stand-in for the Zebra ASCII SDK's Command_GetAllSupportedRegions ("getallsupportedregions").
package com.zebra.ASCII_SDK;

public class Command_GetAllSupportedRegions extends Command {
}
