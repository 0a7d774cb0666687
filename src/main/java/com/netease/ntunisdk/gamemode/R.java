package com.netease.ntunisdk.gamemode;

public final class R { private R() {} public static final class xml { private xml() {} public static final int game_mode_config = 2131623941; } }
