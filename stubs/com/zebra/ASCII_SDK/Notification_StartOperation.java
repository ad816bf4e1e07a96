// Stand-in for the Zebra ASCII SDK's Notification_StartOperation ("evt startoperation").
package com.zebra.ASCII_SDK;

public class Notification_StartOperation extends Notification {
}
