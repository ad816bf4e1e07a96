// Stand-in for the Zebra ASCII SDK's Command_abort ("abort").
package com.zebra.ASCII_SDK;

public class Command_abort extends Command {
}
