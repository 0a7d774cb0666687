package com.netease.download.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandle;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {
    private static final String GDL2 = "https://gdl-2.cdn.example/res/a.zip";
    private TaskHandle task;

    @Before
    public void setUp() {
        DownloadInitInfo init = DownloadInitInfo.getInstances();
        init.mContext = RuntimeEnvironment.getApplication();
        init.mTransid = "t1";
        init.mUnisdkVersion = "4.8.1";
        task = TaskHandleOp.getInstance().mTaskHandle = new TaskHandle();
        task.mSessionid = "s1";
        task.mThreadnum = 3;
        task.mTaskFileSuccessCount = 7;
        DownloadListenerProxy.mTotalFileCount = 8;
    }

    private static JSONObject report(boolean brief) throws Exception {
        return new JSONObject(ReportInfo.getInstance().getInfo(brief));
    }

    @Test
    public void briefReportHoldsTheCommonFieldsOnly() throws Exception {
        JSONObject brief = report(true);
        assertEquals("s1", brief.getString("sessionid"));
        assertEquals("t1", brief.getString("transid"));
        assertEquals(3, brief.getInt("dl_params_threadnum"));
        assertEquals(8, brief.getInt("dl_files"));
        assertFalse(brief.has("complete_rate"));
    }

    @Test
    public void fullReportGroupsTheTaskByChannelAndCdn() throws Exception {
        task.mChannelDnsIpMap.put(GDL2, new JSONArray(List.of("127.0.0.2")));
        task.mChannelDnsIpMap.put("https://other.cdn.example/", new JSONArray(List.of("127.0.0.3")));
        task.mChannelDnsCostTimeMap.put("https://update.cdn.example/", 30L);
        task.mTimeToStartHTTPDNS = 100;
        task.mTimeToFinishHTTPDNS = 120;
        task.mTimeToStartTask = 1000;
        task.mTimeToEndTask = 6000;
        task.mTaskAllSizes = 10485760;
        task.mChannelSpeedMap.put(GDL2, new JSONArray(List.of(100, 300)));
        task.mTaskFailCodeMap.put(5, 1L);
        task.mTaskFailCancelCodeCount = 2;

        JSONObject full = report(false);
        assertEquals(87.5, full.getDouble("complete_rate"), 0);
        JSONObject localIps = full.getJSONObject("localdns_ips");
        assertEquals("127.0.0.2", localIps.getJSONObject("gdl").getJSONArray("2").getString(0));
        assertFalse(localIps.has("other"));
        assertEquals(30, full.getJSONObject("localdns_time").getJSONObject("update").getLong("update"));
        assertEquals(50, full.getJSONObject("dl_task_cost").getLong("dns"));
        JSONObject speed = full.getJSONObject("dl_task_speed");
        assertEquals(2048, speed.getLong("total"));
        assertEquals(300, speed.getJSONObject("max").getLong("2"));
        assertEquals(100, speed.getJSONObject("min").getLong("2"));
        assertEquals(200, speed.getJSONObject("avg").getLong("2"));
        assertEquals("{\"0\":7,\"5\":1,\"12\":2}", full.getJSONObject("retcode_num").toString());
        assertEquals("4.8.1", full.getString(KeyConst.KEY_UNISDK_VER));
    }

    @Test
    public void mergeModeCountsTheMergedFiles() throws Exception {
        task.mMergeMode = true;
        task.mCoreMergeFileCount = 4;
        task.mCoreSuccessCount = 9;
        task.mTaskDownloadMergeFileVerifySizes = 512;
        JSONObject full = report(false);
        assertEquals(4, full.getJSONObject("dl_task_files").getInt("transfer"));
        assertEquals(512, full.getJSONObject("dl_task_sizes").getLong("finish"));
    }

    @Test
    public void emptyChannelOrSpeedListDoesNotCutTheReport() throws Exception {
        task.mChannelHttpdnsIpMap.put("https://-1.cdn.example/", new JSONArray(List.of("127.0.0.2")));
        task.mChannelSpeedMap.put(GDL2, new JSONArray());
        JSONObject full = report(false);
        assertEquals("{}", full.getJSONObject("httpdns_ips").toString());
        assertEquals(0, full.getJSONObject("dl_task_speed").getJSONObject("avg").getLong("2"));
        assertEquals("4.8.1", full.getString(KeyConst.KEY_UNISDK_VER));
    }
}
