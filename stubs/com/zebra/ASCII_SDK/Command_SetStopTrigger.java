// Stand-in for the Zebra ASCII SDK's Command_SetStopTrigger ("setstoptrigger ...").
package com.zebra.ASCII_SDK;

public class Command_SetStopTrigger extends Command {
    public void setTriggerType(ENUM_TRIGGER_ID trigger) {
        put("triggertype", trigger);
    }

    public void setIgnoreHandHeldTrigger(boolean ignore) {
        put("ignorehandheldtrigger", ignore);
    }

    public void setStopOnHandHeldTrigger(boolean stop) {
        put("stoponhandheldtrigger", stop);
    }

    public void setEnableStopOntagcount(boolean enable) {
        put("enablestopontagcount", enable);
    }

    public void setDisableStopOntagcount(boolean disable) {
        put("disablestopontagcount", disable);
    }

    public void setStopTagCount(int count) {
        put("stoptagcount", count);
    }

    public void setEnableStopOnTimeout(boolean enable) {
        put("enablestopontimeout", enable);
    }

    public void setDisableStopOnTimeout(boolean disable) {
        put("disablestopontimeout", disable);
    }

    public void setStopTimeout(int timeout) {
        put("stoptimeout", timeout);
    }

    public void setEnableStopOnInventoryCount(boolean enable) {
        put("enablestoponinventorycount", enable);
    }

    public void setDisableStoponInventoryCount(boolean disable) {
        put("disablestoponinventorycount", disable);
    }

    public void setStopInventoryCount(int count) {
        put("stopinventorycount", count);
    }

    public void setenableStopOnAccessCount(boolean enable) {
        put("enablestoponaccesscount", enable);
    }

    public boolean getenableStopOnAccessCount() {
        return getBoolean("enablestoponaccesscount");
    }

    public void setDisableStopOnAccessCount(boolean disable) {
        put("disablestoponaccesscount", disable);
    }

    public void setStopAccessCount(int count) {
        put("stopaccesscount", count);
    }
}
