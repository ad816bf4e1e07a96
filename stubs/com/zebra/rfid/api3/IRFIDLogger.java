// Stand-in for the Zebra RFID API3 SDK class IRFIDLogger: the SDK's java.util.logging logger.
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class IRFIDLogger extends Logger {
    private static final Map<String, IRFIDLogger> loggers = new HashMap<>();

    private IRFIDLogger(String name) {
        super(name, null);
    }

    public static synchronized IRFIDLogger getLogger(String name) {
        IRFIDLogger logger = loggers.get(name);
        if (logger == null) {
            logger = new IRFIDLogger(name);
            loggers.put(name, logger);
        }
        return logger;
    }

    /**
     * Ties the logger to a reader; the simulated reader has no log of its own to route.
     */
    void setRFIDReader() {
    }
}
