// Stand-in for the Zebra ASCII SDK's Command_SetStartTrigger ("setstarttrigger ...").
package com.zebra.ASCII_SDK;

public class Command_SetStartTrigger extends Command {
    public void setTriggerType(ENUM_TRIGGER_ID trigger) {
        put("triggertype", trigger);
    }

    public void setStartDelay(int delay) {
        put("startdelay", delay);
    }

    public void setRepeat(boolean repeat) {
        put("repeat", repeat);
    }

    public void setNoRepeat(boolean noRepeat) {
        put("norepeat", noRepeat);
    }

    public void setIgnoreHandHeldTrigger(boolean ignore) {
        put("ignorehandheldtrigger", ignore);
    }

    public void setStartOnHandHeldTrigger(boolean start) {
        put("startonhandheldtrigger", start);
    }
}
