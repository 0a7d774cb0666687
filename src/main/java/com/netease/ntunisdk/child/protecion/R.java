package com.netease.ntunisdk.child.protecion;

public final class R {
    private R() {}
}
