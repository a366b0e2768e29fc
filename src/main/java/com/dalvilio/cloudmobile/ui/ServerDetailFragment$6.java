package com.dalvilio.cloudmobile.ui;

import com.dalvilio.cloudmobile.servers.ServersConstants;

// Ordinal lookup tables used when switching over ServersConstants enums.
public class ServerDetailFragment$6 {
    /**
     * Indexed by enum ordinal. The stored value is the case number a switch uses, so reordering
     * the enum does not change which case runs. Slots left unset stay 0 and match no case.
     */
    public static final int[] $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction = new int[ServersConstants.ServerAction.values().length];
    public static final int[] $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus;

    static {
        // Catching NoSuchFieldError lets the table still load if this constant is later removed
        // from the enum. That slot simply stays 0.
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.RESIZE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.REBUILD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.RENAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.CHANGE_PWD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.DELETE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.REBOOT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.START.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerAction[ServersConstants.ServerAction.STOP.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // The field is final without an initializer, so it must be assigned here exactly once,
        // before any of its entries are filled.
        $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus = new int[ServersConstants.ServerStatus.values().length];
        // Case numbers restart at 1 for status. They only need to be distinct within this one
        // table.
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.BUILD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.STOPPED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.REBOOT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.HARD_REBOOT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.PASSWORD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.RESCUE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.REBUILD.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.RESIZE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.DELETED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.SHUTOFF.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.ERROR.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$rackspace$cloudmobile$servers$ServersConstants$ServerStatus[ServersConstants.ServerStatus.VERIFY_RESIZE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
    }
}
