// Stand-in for the Zebra ASCII SDK's Command_SetReportConfig ("setreportconfig ...").
package com.zebra.ASCII_SDK;

public class Command_SetReportConfig extends Command {
    public Param_ReportConfig ReportConfig;

    @Override
    void collect() {
        put("", ReportConfig);
    }
}
