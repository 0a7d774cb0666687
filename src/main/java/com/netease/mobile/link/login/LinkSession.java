package com.netease.mobile.link.login;

import android.text.TextUtils;

/**
 * One user's bind-mobile session: the game's login data, what the server answered and what the
 * pages found on the way.
 */
public final class LinkSession {

    public String uid;
    public String ticket;
    public boolean isMpayTicket;
    public String roleId;
    public String hostId;
    public String forceUpdateTicket;
    public String pendingResult;

    /** From query_v2 */
    public String token;
    /**
     * loginType, the masked numbers, the bind status and the reverify flag are all filled from
     * query_v2 and stay at their defaults until that reply is stored.
     */
    public int loginType;
    public String maskBoundMobileNum;
    public String maskHistoryMobileNum;
    public int userBindStatus;
    public boolean needReverifyBoundMobile;

    /** From update */
    public String updateTicket;

    /** Carrier prefetch: masked local number and its operator's key in the config's yd_config. */
    public String prefetchedMobileNum;
    public String operatorName;

    /** The bound phone as verified (typed) in this flow. */
    public String prevMobileNum;
    /** Set when the server answers that the login ticket can not verify the phone (3009). */
    public boolean ticketMissing;

    /** A bound phone that needs no new verification. */
    public boolean isValid() {
        // False when no bound number is known or the server asks for reverification, even with a
        // number present.
        return !TextUtils.isEmpty(maskBoundMobileNum) && !needReverifyBoundMobile;
    }

    /**
     * The values are read when this is called; fields set on the session later, such as a token
     * from query_v2, do not reach a snapshot taken before.
     */
    public LoginSnapshot getLoginSnapshot() {
        LoginSnapshot snapshot = new LoginSnapshot();
        snapshot.userId = uid;
        snapshot.token = token;
        snapshot.ticket = ticket;
        // The mpay flag decides how a request sends the ticket.
        snapshot.ticketMode = isMpayTicket;
        snapshot.roleId = roleId;
        snapshot.hostId = hostId;
        snapshot.forceUpdateTicket = forceUpdateTicket;
        return snapshot;
    }

    /** The session's values as one request sends them. */
    public static final class LoginSnapshot {
        public String userId;
        public String token;
        public String ticket;
        /** True: the ticket is sent as is (mpay); false: as chl_verify_str. */
        public boolean ticketMode;
        public String roleId;
        public String hostId;
        public String forceUpdateTicket;
    }
}
