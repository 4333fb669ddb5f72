/*
 * Process-wide singleton holding the server and role IDs that DalverexSDK's updateRole and
 * enterServer write, plus two flags for the VIP customer dialog: whether it should show and
 * whether it has already shown. Fields start as "" or false, and nothing here resets them.
 */
package com.dalverex.Jp.config;

/**
 * 当前角色信息 (from the channel's role reports)
 */
public class CurrentRoleConfig {

    /**
     * volatile backs the double-checked locking in getInstance.
     */
    private volatile static CurrentRoleConfig instance = null;

    /**
     * Stays "" until the game reports a role; each later updateRole or enterServer overwrites both
     * IDs.
     */
    private String serverId = "";
    private String roleId = "";
    private boolean vipCustomerShow = false;
    private boolean hasVipCustomerDialogShowed = false;

    private CurrentRoleConfig() {
    }

    public static CurrentRoleConfig getInstance() {
        if (CurrentRoleConfig.instance == null) {
            synchronized (CurrentRoleConfig.class) {
                if (CurrentRoleConfig.instance == null) {
                    CurrentRoleConfig.instance = new CurrentRoleConfig();
                }
            }
        }
        return CurrentRoleConfig.instance;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public boolean isVipCustomerShow() {
        return vipCustomerShow;
    }

    public void setVipCustomerShow(boolean vipCustomerShow) {
        this.vipCustomerShow = vipCustomerShow;
    }

    public boolean isHasVipCustomerDialogShowed() {
        return hasVipCustomerDialogShowed;
    }

    public void setHasVipCustomerDialogShowed(boolean hasVipCustomerDialogShowed) {
        this.hasVipCustomerDialogShowed = hasVipCustomerDialogShowed;
    }
}
