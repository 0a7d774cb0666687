/*
 * Runs the HttpDns client against a local HTTPS DNS service. The service's certificate is trusted
 * for every HttpsURLConnection in the process. The static service is shared by all tests, while
 * setUp rewrites the static Consts endpoints and the service's records and TTL before building a
 * fresh client. Network calls go through fetch on a separate thread; resolve, switchNextIp and
 * getCachedEntry are then called directly. The tests cover IP selection, persisted entries and the
 * anycast fallback, TTL expiry, and invalidation when the network type changes.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.DnsServiceStandIn;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpDnsTest {
    private static final String URL = "https://game.example/login?x=1";
    private static final List<String> IPS = List.of("127.0.0.2", "127.0.0.3");
    private static DnsServiceStandIn service;
    private Context context;
    private HttpDns dns;

    @BeforeClass
    public static void startService() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        service = new DnsServiceStandIn(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext());
        // setDefaultSSLSocketFactory applies to every HttpsURLConnection created afterwards in
        // this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Consts fields are static and one test rewrites the entry URL, so both are set again
        // before each test.
        Consts.HTTP_DNS_ENTRY_URL = service.entryUrl();
        Consts.DEFAULT_ANYCAST_IP = "127.0.0.1:1"; // nothing listens there
        service.ttl = 600;
        // failedFetchKeepsWhatWasCached removes this record, so it is put back for every test.
        service.records.put("game.example", IPS);
        dns = newClient();
    }

    /** A client as at app start, initialised. */
    private HttpDns newClient() throws Exception {
        // Reflection builds a separate instance each time. A second client then sees only what an
        // earlier one persisted, as at a restart.
        Constructor<HttpDns> constructor = HttpDns.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        HttpDns client = constructor.newInstance();
        client.init(context);
        return client;
    }

    /** fetch goes to the network, so it runs off the main thread. */
    private boolean fetch(HttpDns client, String url, boolean ipPrior) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(() -> client.fetch(context, url, ipPrior));
        new Thread(task).start();
        // get blocks until fetch returns, and an exception thrown by fetch comes back wrapped in
        // an ExecutionException.
        return task.get();
    }

    @Test
    public void fetchedDomainResolvesToOneOfItsIps() throws Exception {
        assertTrue(fetch(dns, URL, true));
        assertNotNull(dns.getCachedEntry(URL));
        ResolveDnsResult result = dns.resolve(URL);
        assertTrue(IPS.contains(result.ip));
        assertEquals("https://" + result.ip + "/login?x=1", result.url);
        assertEquals("game.example", result.host);
        assertTrue(result.https);
    }

    @Test
    public void anycastIpIsCachedEncodedAndUsedWhenTheListFails() throws Exception {
        assertTrue(fetch(dns, URL, true));
        assertEquals(service.address(), HttpDns.AnycastCache.getAnycastIp(context));
        String stored = context.getSharedPreferences(NetUtils.base64Encode("httpdns.anycast.cache"), 0).getAll().toString();
        // The preference file must not hold the address in plain text.
        assertFalse(stored, stored.contains(service.address()));

        // With the list endpoint path broken, a new client still succeeds, which it can only do
        // through the anycast IP cached above.
        Consts.HTTP_DNS_ENTRY_URL = service.entryUrl().replace("/hdserver", "/gone");
        assertTrue(fetch(newClient(), URL, true));
    }

    @Test
    public void ipPriorRemoveAndSwitchDecideTheIp() throws Exception {
        assertTrue(fetch(dns, URL, false));
        // The entry was fetched with ipPrior false, so resolve gives null until setIpPrior turns
        // it on.
        assertNull("domain first", dns.resolve(URL));
        assertFalse("no next IP while the domain goes first", dns.switchNextIp(context, URL));
        assertTrue(dns.setIpPrior(context, URL));
        String first = dns.resolve(URL).ip;
        // With two IPs there is exactly one switch: the first call moves to the other IP and the
        // next returns false.
        assertTrue(dns.switchNextIp(context, URL));
        String second = dns.resolve(URL).ip;
        assertNotEquals(first, second);
        assertTrue(IPS.contains(second));
        assertFalse("no third IP", dns.switchNextIp(context, URL));
        // remove stops resolve from answering but leaves the entry in the cache.
        assertTrue(dns.remove(context, URL));
        assertNull(dns.resolve(URL));
        assertNotNull("removed entry stays cached", dns.getCachedEntry(URL));
    }

    @Test
    public void failedFetchKeepsWhatWasCached() throws Exception {
        // An unknown domain fails and caches nothing, and a string with no host also fails.
        assertFalse(fetch(dns, "https://unknown.example/", true));
        assertNull(dns.getCachedEntry("https://unknown.example/"));
        assertFalse(fetch(dns, "no host", true));

        assertTrue(fetch(dns, URL, true));
        service.records.remove("game.example");
        // Once the service forgets the domain, a new fetch fails but the earlier entry is kept.
        assertFalse(fetch(dns, URL, true));
        assertNotNull(dns.getCachedEntry(URL));
    }

    @Test
    public void entriesSurviveARestartAndExpireAfterTheirTtl() throws Exception {
        assertTrue(fetch(dns, URL, true));
        // A client built after the fetch answers with the same IP, so entries are loaded from
        // storage at init.
        assertEquals("loaded at start", dns.resolve(URL).ip, newClient().resolve(URL).ip);

        // A TTL of 1 s with a 1100 ms sleep leaves the entry 100 ms past expiry, after which
        // getCachedEntry and resolve both give null.
        service.ttl = 1;
        assertTrue(fetch(dns, URL, true));
        assertNotNull(dns.getCachedEntry(URL));
        Thread.sleep(1100);
        assertNull(dns.getCachedEntry(URL));
        assertNull(dns.resolve(URL));
    }

    @Test
    public void networkTypeChangeInvalidatesEntries() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(fetch(dns, URL, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity receiver runs on the main looper, so the broadcast takes effect only
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("same network type", dns.getCachedEntry(URL));

        // Picks whichever of WIFI and MOBILE is not the current type, so the next broadcast
        // reports a real change.
        int other = manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, other, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dns.getCachedEntry(URL));
    }
}
