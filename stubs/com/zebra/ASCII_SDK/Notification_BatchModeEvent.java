// Stand-in for the Zebra ASCII SDK's Notification_BatchModeEvent ("evt batchmodeevent").
package com.zebra.ASCII_SDK;

public class Notification_BatchModeEvent extends Notification {
}
