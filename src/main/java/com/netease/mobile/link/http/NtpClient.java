/*
 * Asks an NTP server over UDP for the time and returns an estimate of the server clock, in Unix
 * milliseconds, at the moment the reply arrived. queryServerTime stamps the request with the
 * device wall clock and notes the monotonic SystemClock.elapsedRealtime. It then receives the
 * reply into the same 48-byte buffer, which readTimestamp and readUint32 decode as big-endian
 * fields. The reply must pass root delay, root dispersion, mode, stratum, leap, round-trip and
 * clock-gap checks before the offset is applied, and any failure surfaces as an IOException. Calls
 * on one instance are serialized by its monitor.
 */
package com.netease.mobile.link.http;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final public class NtpClient {
    
    private static final int serverPort = 123;
    private static final int bytesPerNTPPacket = 48;
    /**
     * Round-trip delay limit in milliseconds; a reply at or above it is rejected.
     */
    private static final int serverResponseDelayMax = 750;
    /**
     * Largest allowed gap, in milliseconds, between the echoed originate time and the local clock
     * after the reply.
     */
    private static final int timeElapsedMax = 10000;
    /**
     * Root delay and dispersion limits in milliseconds, compared with the 16.16 fixed-point
     * seconds fields divided by 65.536.
     */
    private static final double rootDelayMax = 100.0;
    private static final double rootDispersionMax = 100.0;

    /**
     * Slots in the local timestamps array; most record decoded values, and the offset calculation
     * reads four of them back.
     */
    private static final int originateTimestampIndex = 0;
    private static final int serverReceiveTimestampIndex = 1;
    private static final int serverTransmitTimestampIndex = 2;
    private static final int clientReceiveTimestampIndex = 3;
    private static final int rootDelayIndex = 4;
    private static final int rootDispersionIndex = 5;
    private static final int stratumIndex = 6;
    private static final int clientResponseTicksIndex = 7;
    private static final int timestampsSize = 8;

    /**
     * Byte offsets of fields inside the 48-byte NTP packet.
     */
    private static final int rootDelayOffset = 4;
    private static final int rootDispersionOffset = 8;
    private static final int originateTimeOffset = 24;
    private static final int serverReceiveTimeOffset = 32;
    private static final int serverTransmitTimeOffset = 40;

    /**
     * Combines four bytes big-endian into an unsigned value held in a long; masking with 0xFF
     * keeps negative bytes from sign-extending.
     */
    private static long readUint32(byte[] data, int index) {
        long n3 = data[index] & 0xFFl;
        long n2 = data[index + 1] & 0xFFl;
        long n1 = data[index + 2] & 0xFFl;
        long n0 = data[index + 3] & 0xFFl;
        return (n3 << 24) + (n2 << 16) + (n1 << 8) + n0;
    }

    /**
     * Converts a 64-bit NTP timestamp (seconds since 1900 plus a 32-bit fraction) to Unix
     * milliseconds. Example: seconds 2208988801 and fraction 0x80000000 give 1 * 1000 + 2147483648
     * * 1000 / 4294967296 = 1500.
     */
    private static long readTimestamp(byte[] data, int index) {
        long seconds = readUint32(data, index);
        long fraction = readUint32(data, index + 4);
        return (seconds - 2208988800l) * 1000l + (fraction * 1000l / 0x100000000l);
    }

    public final long queryServerTime(String server) throws IOException {
        DatagramSocket socket = null;
        synchronized (this) {
            try {
                // One buffer carries the request out and receives the reply, so fields read after
                // receive hold server data.
                byte[] buffer = new byte[bytesPerNTPPacket];
                long[] timestamps = new long[timestampsSize];
                InetAddress address = InetAddress.getByName(server);
                DatagramPacket clientPacket = new DatagramPacket(buffer, buffer.length, address, serverPort);
                DatagramPacket serverPacket;

                // 0x1B sets leap indicator 0, version 3 and mode 3 (client) in the first byte.
                buffer[0] = 0x1B;

                //get time
                long t1 = System.currentTimeMillis();
                // The monotonic clock lets the receive time be derived without being thrown off by
                // wall-clock changes during the exchange.
                long t1b = SystemClock.elapsedRealtime();

                long t1sec = t1 / 1000l;
                long t1msec = t1 - t1sec * 1000l;
                // NTP counts seconds from 1900, which is 2208988800 seconds before the Unix epoch.
                long t1secntp = t1sec + 2208988800l;

                //write transmit timestamp to send buffer
                buffer[serverTransmitTimeOffset + 0] = (byte) (t1secntp >> 24);
                buffer[serverTransmitTimeOffset + 1] = (byte) (t1secntp >> 16);
                buffer[serverTransmitTimeOffset + 2] = (byte) (t1secntp >> 8);
                buffer[serverTransmitTimeOffset + 3] = (byte) (t1secntp >> 0);

                // Scales the milliseconds to a 2^32 fraction: 500 ms gives 500 * 4294967296 / 1000
                // = 2147483648, written as bytes 0x80, 0x00, 0x00.
                long fractionScaled = t1msec * 0x100000000l;
                long t1fractionalntp = fractionScaled / 1000;

                buffer[serverTransmitTimeOffset + 4] = (byte) (t1fractionalntp >> 24);
                buffer[serverTransmitTimeOffset + 5] = (byte) (t1fractionalntp >> 16);
                buffer[serverTransmitTimeOffset + 6] = (byte) (t1fractionalntp >> 8);
                // The lowest fraction byte gets a random value instead of bits of t1; one unit of
                // it is about 0.23 ns, so the decoded milliseconds are unaffected.
                buffer[serverTransmitTimeOffset + 7] = (byte) (Math.random() * 255);

                //send request to ntp server
                socket = new DatagramSocket();

                // receive blocks for up to 30 seconds, then throws SocketTimeoutException, an
                // IOException.
                socket.setSoTimeout(30000);
                socket.send(clientPacket);
                serverPacket = new DatagramPacket(buffer, bytesPerNTPPacket);

                //read server response
                socket.receive(serverPacket);
                // Taken right after receive so that local processing is not counted in the round
                // trip.
                timestamps[clientResponseTicksIndex] = SystemClock.elapsedRealtime();

                //read timestamps from server response buffer
                long origTime = timestamps[originateTimestampIndex] = readTimestamp(buffer, originateTimeOffset);
                long rcvTime = timestamps[serverReceiveTimestampIndex] = readTimestamp(buffer, serverReceiveTimeOffset);
                long xmtTime = timestamps[serverTransmitTimestampIndex] = readTimestamp(buffer, serverTransmitTimeOffset);

                // Receive time on the wall-clock scale: t1 plus the monotonic time elapsed since
                // sending.
                long t2 = t1 + (timestamps[clientResponseTicksIndex] - t1b);
                timestamps[clientReceiveTimestampIndex] = t2;
                timestamps[rootDelayIndex] = readUint32(buffer, rootDelayOffset);

                // Value / 65.536 converts 16.16 fixed-point seconds to milliseconds, so a raw
                // value above 6553.6 (about 0.1 s) is rejected.
                if (timestamps[rootDelayIndex] / 65.536 > rootDelayMax) {
                    throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
                } else {
                    timestamps[rootDispersionIndex] = readUint32(buffer, rootDispersionOffset);
                    if (timestamps[rootDispersionIndex] / 65.536 > rootDispersionMax) {
                        throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
                    } else {
                        // The low three bits are the mode; 4 is server and 5 is broadcast.
                        int mode = buffer[0] & 0x7;
                        if (mode == 4 || mode == 5) {
                            int stratum = buffer[1] & 0xFF;
                            timestamps[stratumIndex] = stratum;
                            // Stratum 0 and values above 15 are rejected.
                            if (stratum <= 0 || stratum > 15) {
                                throw new IOException("Invalid response from NTP server: mode stratum");
                            }

                            // The top two bits are the leap indicator; 3 means the server clock is
                            // not synchronized.
                            if (((buffer[0] >> 6) & 0x3) == 3) {
                                throw new IOException("Invalid response from NTP server: unsynchronized");
                            }

                            // Round trip minus server processing time. Example: orig 1000, rcv
                            // 1100, xmt 1102 and t2 1010 give |10 - 2| = 8 ms, which is accepted.
                            long delay = Math.abs((t2 - origTime) - (xmtTime - rcvTime));
                            if (delay >= serverResponseDelayMax) {
                                throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
                            }

                            // Rejects the reply if the echoed originate time is 10 s or more away
                            // from the current clock.
                            if (Math.abs(origTime - System.currentTimeMillis()) >= timeElapsedMax) {
                                throw new IOException("Invalid NTP response: time elapsed");
                            }
                        } else {
                            throw new IOException("Invalid NTP response: mode invalid");
                        }
                    }
                }

                // Clock offset as the average of the two one-way differences; with the numbers
                // above, dt = ((1100 - 1000) + (1102 - 1010)) / 2 = 96, so t3 = 1010 + 96 = 1106.
                long dt = ((timestamps[serverReceiveTimestampIndex] - timestamps[originateTimestampIndex]) +
                            (timestamps[serverTransmitTimestampIndex] - timestamps[clientReceiveTimestampIndex])) / 2;
                long t3 = timestamps[clientReceiveTimestampIndex] + dt;

                return t3;
            } finally {
                // socket is still null if the address lookup threw, so only a created socket is
                // closed.
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
