// Stand-in for the maker's push SDK manager (not available here): the device id that the push
// service last handed to the app's receiver, "" before it has.
package com.netease.pushclient;

public class PushManager {
    static volatile String devId = "";

    public static String getDevId() {
        return devId;
    }
}
