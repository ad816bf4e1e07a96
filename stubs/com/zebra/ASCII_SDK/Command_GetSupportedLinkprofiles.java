// Stand-in for the Zebra ASCII SDK's Command_GetSupportedLinkprofiles ("getsupportedlinkprofiles").
package com.zebra.ASCII_SDK;

public class Command_GetSupportedLinkprofiles extends Command {
}
