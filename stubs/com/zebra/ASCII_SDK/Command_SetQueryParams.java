// Stand-in for the Zebra ASCII SDK's Command_SetQueryParams ("setqueryparams ...").
package com.zebra.ASCII_SDK;

public class Command_SetQueryParams extends Command {
    public void setPopulation(int population) {
        put("population", population);
    }

    public int getPopulation() {
        return getInt("population");
    }

    public void setQuerySession(ENUM_SESSION session) {
        put("session", session);
    }

    public void setQueryTarget(ENUM_STATE target) {
        put("target", target);
    }

    public void setQuerySelect(ENUM_SL_FLAG select) {
        put("select", select);
    }
}
