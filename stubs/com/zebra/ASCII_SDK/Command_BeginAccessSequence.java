// Stand-in for the Zebra ASCII SDK's Command_BeginAccessSequence ("beginaccesssequence").
package com.zebra.ASCII_SDK;

public class Command_BeginAccessSequence extends Command {
}
