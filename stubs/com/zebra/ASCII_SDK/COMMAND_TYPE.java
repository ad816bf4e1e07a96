// Stand-in for the Zebra ASCII SDK's COMMAND_TYPE: the commands whose current configuration can be asked for.
package com.zebra.ASCII_SDK;

import java.util.function.Supplier;

public enum COMMAND_TYPE {
    COMMAND_SETANTENNACONFIGURATION(Command_SetAntennaConfiguration::new),
    COMMAND_SETDYNAMICPOWER(Command_SetDynamicPower::new),
    COMMAND_SETQUERYPARAMS(Command_SetQueryParams::new),
    COMMAND_SETREGULATORY(Command_SetRegulatory::new),
    COMMAND_SETREPORTCONFIG(Command_SetReportConfig::new),
    COMMAND_SETSELECTRECORDS(Command_SetSelectRecords::new),
    COMMAND_SETSTARTTRIGGER(Command_SetStartTrigger::new),
    COMMAND_SETSTOPTRIGGER(Command_SetStopTrigger::new),
    COMMAND_SETUNIQUEREPORT(Command_setuniquereport::new);

    private final Supplier<Command> factory;

    COMMAND_TYPE(Supplier<Command> factory) {
        this.factory = factory;
    }

    Command create() {
        return factory.get();
    }
}
