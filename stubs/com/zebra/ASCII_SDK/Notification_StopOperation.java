// Stand-in for the Zebra ASCII SDK's Notification_StopOperation ("evt stopoperation").
package com.zebra.ASCII_SDK;

public class Notification_StopOperation extends Notification {
}
