// Stand-in for the Zebra ASCII SDK's Command_Lock ("lock ...").
package com.zebra.ASCII_SDK;

public class Command_Lock extends Command {
    public void setPassword(long password) {
        put("password", password);
    }

    public void setEpcMem(ENUM_ACCESS_PERMISSIONS permission) {
        put("epc", permission);
    }

    public void setTidMem(ENUM_ACCESS_PERMISSIONS permission) {
        put("tid", permission);
    }

    public void setUserMem(ENUM_ACCESS_PERMISSIONS permission) {
        put("user", permission);
    }

    public void setAccessPwd(ENUM_ACCESS_PERMISSIONS permission) {
        put("accesspwd", permission);
    }

    public void setKillPwd(ENUM_ACCESS_PERMISSIONS permission) {
        put("killpwd", permission);
    }
}
