/*
 * Carries the game's login data for one user: uid, ticket, role and host, and an optional ticket
 * for forced updates. The ticket kind is set after construction through markedMpayTicket, which
 * returns the same object so it can be chained onto the constructor.
 */
package com.netease.mobile.link;

/**
 * 游戏登录用户的数据
 */
public final class UserData {

    public final String uid;
    public final String ticket;
    public final String roleId;
    public final String hostId;
    public final String forceUpdateTicket;
    /** True when the ticket is an mpay ticket, false for a channel's chl_sdk_json. */
    public boolean isMpayTicket;

    public UserData(String uid, String ticket, String roleId, String hostId) {
        // The four-argument form leaves forceUpdateTicket null.
        this(uid, ticket, roleId, hostId, null);
    }

    public UserData(String uid, String ticket, String roleId, String hostId, String forceUpdateTicket) {
        this.uid = uid;
        this.ticket = ticket;
        this.roleId = roleId;
        this.hostId = hostId;
        this.forceUpdateTicket = forceUpdateTicket;
    }

    public UserData markedMpayTicket() {
        isMpayTicket = true;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out ticket and forceUpdateTicket.
        return "UserData{uid=" + uid + ", roleId=" + roleId + ", hostId=" + hostId + ", mpay=" + isMpayTicket + "}";
    }
}
