// Stand-in for the Zebra ASCII SDK's Command: a command line for the RFD8500 ("setattr .attnum 1664
// .atttype B .attvalue 0"), also the form in which the reader reports its current configuration.
package com.zebra.ASCII_SDK;

import java.util.Locale;

public abstract class Command extends Fields implements IMsg {
    /** The command's name on the line: the class name after "Command_", in lower case */
    String name() {
        return getClass().getSimpleName().substring("Command_".length()).toLowerCase(Locale.ROOT);
    }

    /** Moves the parameter blocks held in public fields into the line's fields */
    void collect() {
    }

    @Override
    public MSG_TYPE getMsgType() {
        return MSG_TYPE.COMMAND;
    }
}
