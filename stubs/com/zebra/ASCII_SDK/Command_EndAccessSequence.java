// Stand-in for the Zebra ASCII SDK's Command_EndAccessSequence ("endaccesssequence").
package com.zebra.ASCII_SDK;

public class Command_EndAccessSequence extends Command {
}
