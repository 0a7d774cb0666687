/*
 * Builds one JSON report string for a download task by reading shared singletons at call time: the
 * task handle from TaskHandleOp, device and app details from DownloadInitInfo, device probes from
 * ReportUtil, file counts from DownloadListenerProxy and split settings from ConfigProxy. getInfo
 * is the only entry point. A brief call stops after the common session, device and parameter
 * fields. A full call adds per-channel DNS, timing, speed, removed-IP, failure-count and
 * failed-file sections. Nothing is cached, so calls made at different moments of a task report
 * different counters and timestamps.
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.config.ConfigProxy;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.util.LogUtil;
import com.netease.download.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportInfo
{
	private static final String TAG = "ReportInfo_new";
	/**
	 * Starts null and is set on the first getInstance call; after that the same object is
	 * returned.
	 */
	private static ReportInfo sReportInfo_new = null;// 新的单例
	/**
	 * Private so that instances come only from getInstance.
	 */
	private ReportInfo()
	{
	}

	/**
	 * Creates the instance on first use. The class keeps no other state, so every caller shares
	 * one builder.
	 */
	public static ReportInfo getInstance()
	{
		if (sReportInfo_new == null)
		{
			sReportInfo_new = new ReportInfo();
		}

		return sReportInfo_new;
	}

	/**
	 * Returns the report as a JSON string. Any exception thrown while filling the object is caught
	 * and logged. The fields put before the exception are still returned, so a failing getter cuts
	 * the report short instead of failing the call.
	 */
	public String getInfo(boolean isBrief)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("sessionid", TaskHandleOp.getInstance().getTaskHandle().getSessionid());
			json.put("transid", DownloadInitInfo.getInstances().getmTransid());
			json.put("udid", DownloadInitInfo.getInstances().getmUdid());
			json.put("orbit_id", TaskHandleOp.getInstance().getTaskHandle().getNtesOrbitId());
			json.put("os_name", DownloadInitInfo.getInstances().getmOsName());
			json.put("os_ver", DownloadInitInfo.getInstances().getmOsVer());
			json.put("mobile_type", DownloadInitInfo.getInstances().getmMobileType());
			json.put("cpu_model", ReportUtil.getInstances().getCpuModel());
			json.put("cpu_clockspeed", ReportUtil.getInstances().getCpuClockspeed());
			json.put("timezone", DownloadInitInfo.getInstances().getmTimeZone());
			json.put("areazone", DownloadInitInfo.getInstances().getmAreaZone());
			json.put("network", ReportUtil.getInstances().getNetworkType());
			json.put("network_isp", DownloadInitInfo.getInstances().getmImsi());
			json.put("network_signal", ReportUtil.getInstances().getNetworkSignal());
			json.put("network_lost", TaskHandleOp.getInstance().getTaskHandle().getNetworkLost());
			json.put("network_switch", TaskHandleOp.getInstance().getTaskHandle().getNetworkSwitch());
			json.put("app_channel", DownloadInitInfo.getInstances().getmAppChannel());
			// The tool version is a fixed string here rather than a value read from the init info.
			json.put("udt_ver", "2.8.2");
			json.put("project", DownloadInitInfo.getInstances().getProjectId());

			json.put("dl_params_threadnum", TaskHandleOp.getInstance().getTaskHandle().getThreadnum());

			json.put("dl_params_downloadid",TaskHandleOp.getInstance().getTaskHandle().getDownloadId());
			// These flags are concatenated with an empty string, so they are sent as the strings
			// "true" or "false". httpdns and removed_ip below go in as JSON booleans instead.
			json.put("dl_params_wifionly", TaskHandleOp.getInstance().getTaskHandle().isWifiOnly() + "");
			json.put("dl_params_oversea", TaskHandleOp.getInstance().getTaskHandle().getOverSea());
			json.put("dl_params_isrenew",TaskHandleOp.getInstance().getTaskHandle().isRenew() + "");
			json.put("dl_params_mergemode",TaskHandleOp.getInstance().getTaskHandle().isMergeMode() + "");
			json.put("dl_params_mergespace",TaskHandleOp.getInstance().getTaskHandle().getMergeSpace());
			json.put("dl_params_mergemax",TaskHandleOp.getInstance().getTaskHandle().getMergeMax());
			json.put("dl_params_type", TaskHandleOp.getInstance().getTaskHandle().getType());
			json.put("dl_files", DownloadListenerProxy.getmTotalFileCount());
			json.put("dl_sizes", TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes());
			json.put("dl_type", TaskHandleOp.getInstance().getTaskHandle().getChannel1());

			json.put("status", TaskHandleOp.getInstance().getTaskHandle().getStatus());
			json.put("testlog", TaskHandleOp.getInstance().getTaskHandle().getLogTest());

			// Brief reports end here. The split threshold and every section below appear only in
			// full reports.
			if (isBrief)
			{
				return json.toString();
			}

			json.put("dl_params_split", ConfigProxy.getInstances().getmConfigParams().mSplitThreshold);

			// localdns_ips nests the results as channel, then CDN index, then IP array. Only keys
			// whose parsed channel is gph, gdl or update are kept; keys with no channel are
			// skipped. An existing channel object is fetched and extended, so several keys of one
			// channel merge into a single object.
			JSONObject localdns_ips = new JSONObject();
			HashMap<String, JSONArray> local_DnsIpMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsIpMap();
			if (local_DnsIpMap != null && local_DnsIpMap.isEmpty() == false)
			{

				for (Map.Entry<String, JSONArray> entry : local_DnsIpMap.entrySet())
				{
					JSONObject ip_channel = null;
					String channel = Util.parseChannel(entry.getKey());
					if(TextUtils.isEmpty(channel)){
						continue;
					}
					if(!"gph".equals(channel) && !"gdl".equals(channel)&& !"update".equals(channel))
					{
						continue;
					}
					
					// The channel was already checked as non-empty above, so this branch always
					// runs and ip_channel is set before it is used below.
					if (!TextUtils.isEmpty(channel))
					{
						if (localdns_ips.has(channel))
						{
							ip_channel = localdns_ips.getJSONObject(channel);
						}
						else
						{
							ip_channel = new JSONObject();
						}
					}
					
					// When Util.getCdnIndex gives "-1", the first domain part from
					// Util.getDomainFirstPart becomes the key instead. If two keys in one channel
					// map to the same index or domain part, the later one in map iteration order
					// stays.
					String index = Util.getCdnIndex(entry.getKey());
					if(!"-1".equals(index))
					{
						ip_channel.put(index, entry.getValue());
					}
					else
					{
						String firstdomainname = Util.getDomainFirstPart(entry.getKey());
						ip_channel.put(firstdomainname, entry.getValue());
					}
					localdns_ips.put(channel, ip_channel);
				}
			}
			json.put("localdns_ips", localdns_ips);

			// Uses the same layout as localdns_ips but holds DNS times. The times of kept entries
			// are also summed into total_localdns_cost for the dns figure in dl_task_cost, and
			// skipped channels add nothing to that sum.
			JSONObject localdns_time = new JSONObject();
			long total_localdns_cost = 0;
			HashMap<String, Long> local_DnsCostTimeMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsCostTimeMap();
			if (local_DnsCostTimeMap != null && local_DnsCostTimeMap.isEmpty() == false)
			{
				for (Map.Entry<String, Long> entry : local_DnsCostTimeMap.entrySet())
				{
					JSONObject dns_time = null;
					String channel = Util.parseChannel(entry.getKey());
					if(TextUtils.isEmpty(channel)){
						continue;
					}
					if(!"gph".equals(channel) && !"gdl".equals(channel)&& !"update".equals(channel))
					{
						continue;
					}

					if(localdns_time.has(channel))
					{
						dns_time  = localdns_time.getJSONObject(channel);
					}
					else
					{
						dns_time = new JSONObject();
					}

					String index = Util.getCdnIndex(entry.getKey());
					if(!"-1".equals(index))
					{
						dns_time.put(index, entry.getValue());
					}
					else
					{
						String firstdomainname = Util.getDomainFirstPart(entry.getKey());
						dns_time.put(firstdomainname, entry.getValue());
					}
					total_localdns_cost += entry.getValue();
					localdns_time.put(channel, dns_time);
				}
			}
			json.put("localdns_time", localdns_time);

			// Unlike the local DNS sections, HTTPDNS IPs are grouped for every non-empty channel,
			// not just gph, gdl and update. httpdns_ips is written only when the map has entries.
			json.put("httpdns", TaskHandleOp.getInstance().getTaskHandle().isIsHttpdns());
			JSONObject httpdns_ips = new JSONObject();
			HashMap<String, JSONArray> httpdnsIpMap = TaskHandleOp.getInstance().getTaskHandle().getChannelHttpdnsIpMap();
			if (httpdnsIpMap != null && httpdnsIpMap.isEmpty() == false)
			{
				for (Map.Entry<String, JSONArray> entry : httpdnsIpMap.entrySet())
				{
					JSONObject ip_channel = null;
					String channel = Util.parseChannel(entry.getKey());
					if(TextUtils.isEmpty(channel)){
						continue;
					}
					if (!TextUtils.isEmpty(channel))
					{
						if (httpdns_ips.has(channel))
						{
							ip_channel = httpdns_ips.getJSONObject(channel);
						}
						else
						{
							ip_channel = new JSONObject();
						}

					}

					String index = Util.getCdnIndex(entry.getKey());
					if(!"-1".equals(index))
					{
						ip_channel.put(index, entry.getValue());
					}
					else
					{
						String firstpathname = Util.getDomainFirstPart(entry.getKey());
						ip_channel.put(firstpathname, entry.getValue());
					}
					httpdns_ips.put(channel, ip_channel);
				}
				json.put("httpdns_ips", httpdns_ips);
			}
			// complete_rate is the success share in percent, rounded to two decimals and parsed
			// back to a double. For example, 3 successful out of 4 total files gives 0.75 * 100 =
			// 75.0, formatted as "75.00" and sent as 75.0. A zero total writes 0.0 so the division
			// never runs.
			DecimalFormat df = new DecimalFormat("0.00");

			if(DownloadListenerProxy.getmTotalFileCount() == 0)
			{
				json.put("complete_rate", 0.0);
			}
			else
			{
				json.put("complete_rate", Double.parseDouble(df.format(((float) TaskHandleOp.getInstance().getTaskHandle().getTaskFileSuccessCount() / DownloadListenerProxy.getmTotalFileCount()) * 100)));
			}
			// The merge rate keeps four decimals, so 0.123456 becomes "0.1235" and is sent as
			// 0.1235.
			df = new DecimalFormat("0.0000");
			json.put("dl_merge_rate",Double.parseDouble(df.format(TaskHandleOp.getInstance().getTaskHandle().getMergeRate())) );

			// Both branches write the same keys. In merge mode, transfer, finish and verify_error
			// come from the merge-file counters instead of the per-file ones. finish adds the
			// files already verified in the database to those verified in this run, so 5 earlier
			// plus 7 now gives 12.
			JSONObject dl_task_files = new JSONObject();
			if(TaskHandleOp.getInstance().getTaskHandle().isMergeMode()== false){
				dl_task_files.put("total", DownloadListenerProxy.getmTotalFileCount());//只有实际去下载的文件个数
				dl_task_files.put("validate", TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());// 此文件数量从数据库重已经完成并校验成功的文件个数
				dl_task_files.put("request", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreCount());// 实际请求的文件个数
				dl_task_files.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreSuccessCount());
				dl_task_files.put("request_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreFailCount());
				dl_task_files.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
				dl_task_files.put("verify_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreVerifyFailCount());

			}else{
				dl_task_files.put("total", DownloadListenerProxy.getmTotalFileCount());//只有实际去下载的文件个数
				dl_task_files.put("validate", TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());// 此文件数量从数据库重已经完成并校验成功的文件个数
				dl_task_files.put("request", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreCount());// 实际请求的文件个数
				dl_task_files.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileCount());
				dl_task_files.put("request_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreFailCount());
				dl_task_files.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
				dl_task_files.put("verify_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount());

			}
			json.put("dl_task_files", dl_task_files);

			// total uses the merge-wide size, while dl_sizes above uses the task size. finish
			// takes either the per-file or the merge-file verified size, depending on merge mode.
			JSONObject dl_task_sizes = new JSONObject();
			dl_task_sizes.put("total", TaskHandleOp.getInstance().getTaskHandle().getTaskMergeAllSizes());
			dl_task_sizes.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskCurTimeDownloadSizes());
			if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode() == false)
			{
				dl_task_sizes.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskDownloadFileVerifySizes());

			}
			else
			{
				dl_task_sizes.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskDownloadMergeFileVerifySizes());
			}
			json.put("dl_task_sizes", dl_task_sizes);


			// Each cost is an end timestamp minus its matching start timestamp, both read from the
			// task handle.
			JSONObject dl_task_spent = new JSONObject();
			dl_task_spent.put("total",
					TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() -
							TaskHandleOp.getInstance().getTaskHandle().getTimeToStartTask());

			// The HTTPDNS interval is computed here but written only after the download loop, once
			// total_localdns_cost has been added. For example, 120 for HTTPDNS plus local times of
			// 30 and 50 gives a dns cost of 200.
			long dns = TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishHTTPDNS() -
							TaskHandleOp.getInstance().getTaskHandle().getTimeToStartHTTPDNS();
			dl_task_spent.put("params",
					TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishParseParams() -
							TaskHandleOp.getInstance().getTaskHandle().getTimeToStartParseParams());

			// Download times go into one flat object keyed by CDN index or domain part, with no
			// channel level. Entries of channels other than gph, gdl and update are dropped, and
			// so are keys with no channel.
			HashMap<String,Long> taskDownloadSpentMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDownloadCostTimeMap();
			JSONObject downloadJSONObject = new JSONObject();
			if(taskDownloadSpentMap != null && !taskDownloadSpentMap.isEmpty()) {
				for (Map.Entry<String, Long> entry : taskDownloadSpentMap.entrySet()) {
					String channel = Util.parseChannel(entry.getKey());
					if (!TextUtils.isEmpty(channel)) {
						if (!"gph".equals(channel) && !"gdl".equals(channel) && !"update".equals(channel)) {
							continue;
						}
						String index = Util.getCdnIndex(entry.getKey());
						if (!"-1".equals(index))
						{
							downloadJSONObject.put(index, entry.getValue());
						}
						else
						{
							String domain_first_name = Util.getDomainFirstPart(entry.getKey());
							downloadJSONObject.put(domain_first_name, entry.getValue());
						}
					}
				}
			}
			dns = dns + total_localdns_cost;
			dl_task_spent.put("dns", dns);
			dl_task_spent.put("download", downloadJSONObject);
			json.put("dl_task_cost", dl_task_spent);

			// dl_task_speed, including its total, is written only when the channel speed map has
			// entries.
			JSONObject dl_task_speed = new JSONObject();
			HashMap<String, JSONArray> channel_speed_map = TaskHandleOp.getInstance().getTaskHandle().getChannelSpeedMap();
			if (channel_speed_map != null && channel_speed_map.isEmpty() == false)
			{
				// Divides the task size by 1024 and the elapsed time by 1000. For 10485760 and
				// 20000 this is 10240 / 20 = 512, and the cast to long drops any fraction.
				dl_task_speed.put("total", (long) (((double)TaskHandleOp.getInstance().getTaskHandle().
						getTaskAllSizes() * 1.0 / 1024.0) / ((double)(TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() -
						TaskHandleOp.getInstance().getTaskHandle().mTimeToStartTask) * 1.0 / 1000.0)));//总文件大小（去重后），总耗时，平均
				for (Map.Entry<String, JSONArray> entry : channel_speed_map.entrySet())
				{
					JSONArray channelSpeedList = entry.getValue();
					JSONObject max_speed = null;
					JSONObject min_speed = null;
					JSONObject average_speed = null;
					// Sentinels for the scan: max starts at -1 and min at 1073741824, so any real
					// speed replaces them. If the key is null or the list is empty, the loop is
					// skipped and these starting values are written as the max and min.
					long maxSpeedNum = -1;
					long minSpeedNum = 1024 * 1024 * 1024;
					long averageSpeedNum = 0;
					if (entry.getKey() != null && channelSpeedList.length() > 0)
					{
						for (int i = 0; i < channelSpeedList.length(); i++)
						{
							long speed = channelSpeedList.getLong(i);
							if (speed > maxSpeedNum)
							{
								maxSpeedNum = speed;
							}
							if (speed < minSpeedNum)
							{
								minSpeedNum = speed;
							}
							averageSpeedNum = averageSpeedNum + speed;
						}
					}
					
					// max, min and avg are shared across all map entries. Each one is fetched if
					// it already exists, so each entry adds its own index or domain-part key
					// beside the others. All three are put back after every entry.
					if (dl_task_speed.has("max"))
					{
						max_speed = dl_task_speed.getJSONObject("max");
					}
					else
					{
						max_speed = new JSONObject();
					}
					
					if (dl_task_speed.has("min"))
					{
						min_speed = dl_task_speed.getJSONObject("min");
					}
					else
					{
						min_speed = new JSONObject();
					}					

					if (dl_task_speed.has("avg"))
					{
						average_speed = dl_task_speed.getJSONObject("avg");
					}
					else
					{
						average_speed = new JSONObject();
					}					
					
					// For a list of 100, 300 and 200, this writes a max of 300, a min of 100 and
					// an avg of 600 / 3 = 200 under the same key.
					String index = Util.getCdnIndex(entry.getKey());
					if(!"-1".equals(index))
					{
						if(max_speed != null){
							max_speed.put(index, maxSpeedNum);
						}
						if(min_speed != null){
							min_speed.put(index, minSpeedNum);
						}
						if(average_speed != null){
							// Integer average; an empty list gives 0.
							average_speed.put(index, averageSpeedNum/Math.max(1, channelSpeedList.length()));
						}
				
					}
					else
					{
						if(max_speed != null){
							max_speed.put(Util.getDomainFirstPart(entry.getKey()), maxSpeedNum);
						}
						if(min_speed != null){
						min_speed.put(Util.getDomainFirstPart(entry.getKey()), minSpeedNum);
						}
						if(average_speed != null){
						average_speed.put(Util.getDomainFirstPart(entry.getKey()), averageSpeedNum/Math.max(1, channelSpeedList.length()));
						}
					}

					dl_task_speed.put("max",max_speed);
					dl_task_speed.put("min",min_speed);
					dl_task_speed.put("avg",average_speed);
				}
				json.put("dl_task_speed", dl_task_speed);
			}
			// removed_ip is the handle's flag. removed_ips below groups the removed IP arrays by
			// channel and index, in the same way as localdns_ips, and is left out when there are
			// none.
			json.put("removed_ip", TaskHandleOp.getInstance().getTaskHandle().isRemoveIp());

			HashMap<String, JSONArray> tempRemoveIpsMap = TaskHandleOp.getInstance().getTaskHandle().getRemoveIpsMap();

			if (tempRemoveIpsMap != null && tempRemoveIpsMap.isEmpty() == false)
			{
				JSONObject removedIpsJsonObject = new JSONObject();
				for (Map.Entry<String, JSONArray> entry : tempRemoveIpsMap.entrySet())
				{
					JSONObject removed_ip_channel = null;
					String channel = Util.parseChannel(entry.getKey());

					if(TextUtils.isEmpty(channel)){
						continue;
					}
					if(!"gph".equals(channel) && !"gdl".equals(channel)&& !"update".equals(channel))
					{
						continue;
					}

					if (!TextUtils.isEmpty(channel))
					{
						if (removedIpsJsonObject.has(channel))
						{
							removed_ip_channel = removedIpsJsonObject.getJSONObject(channel);
						}
						else
						{
							removed_ip_channel = new JSONObject();
						}
					}

					String index = Util.getCdnIndex(entry.getKey());
					if(!"-1".equals(index))
					{
						removed_ip_channel.put(index, entry.getValue());
					}
					else
					{
						String firstdomainname = Util.getDomainFirstPart(entry.getKey());
						removed_ip_channel.put(firstdomainname, entry.getValue());
					}

					removedIpsJsonObject.put(channel, removed_ip_channel);
				}
				json.put("removed_ips", removedIpsJsonObject);
			}

			// retcode_num is written only when the fail-code map has entries. Key "0" carries the
			// success count and each fail code follows as a string key. A nonzero cancel count is
			// put under "12" last, replacing any "12" taken from the map.
			HashMap<Integer, Long> taskFailCodeMap = TaskHandleOp.getInstance().getTaskHandle().getTaskFailCodeMap();
			if(taskFailCodeMap == null){
			}
			else if(taskFailCodeMap.isEmpty() == false){
				JSONObject taskFailCodeJson = new JSONObject();
				taskFailCodeJson.put("0", TaskHandleOp.getInstance().getTaskHandle().mTaskFileSuccessCount);
				Iterator<Map.Entry<Integer, Long>> iterator = taskFailCodeMap.entrySet().iterator();
				 while (iterator.hasNext()) {
					 Map.Entry<Integer, Long> entry = iterator.next();
					 taskFailCodeJson.put(entry.getKey() + "", entry.getValue());
				 }
				if(TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount() != 0){
					taskFailCodeJson.put("12", TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount());
				}
				json.put("retcode_num", taskFailCodeJson);
			}


			// httpcode_num pairs the total HTTP failure count with one string key per HTTP code.
			// It is left out when the map is null or empty.
			HashMap<Integer, Long> httpcodeFailMap = TaskHandleOp.getInstance().getTaskHandle().getHttpFailMap();
			if(httpcodeFailMap == null){
			}
			else if(httpcodeFailMap.isEmpty() == false){
				JSONObject httpcodeFailJson = new JSONObject();
				httpcodeFailJson.put("total",TaskHandleOp.getInstance().getTaskHandle().getHttpFailCount());
				Iterator<Map.Entry<Integer, Long>> iterator = httpcodeFailMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, Long> entry = iterator.next();
					httpcodeFailJson.put( entry.getKey() + "", entry.getValue());
				}
				json.put("httpcode_num", httpcodeFailJson);
			}
			
			// Each failure code becomes its own top-level key holding that code's file array; code
			// 5, for example, gives errcode_5_files. The HTTP map below does the same with the
			// httpcode_ prefix.
			HashMap<Integer, JSONArray> taskFileMessageMap = TaskHandleOp.getInstance().getTaskHandle().getTaskFailFileInfoMap();
			if (taskFileMessageMap != null && taskFileMessageMap.size() > 0)
			{
				Iterator<Map.Entry<Integer, JSONArray>> iterator = taskFileMessageMap.entrySet()
						.iterator();

				while (iterator.hasNext())
				{
					Map.Entry<Integer, JSONArray> entry = iterator.next();
					Integer errorCode = entry.getKey();
					JSONArray array = entry.getValue();
					String filename = "errcode_" + errorCode + "_files";
					json.put(filename, array);
				}
			}
			HashMap<Integer, JSONArray> httpFileMessageMap = TaskHandleOp.getInstance().getTaskHandle().getHttpFailFileNameMap();
			if (httpFileMessageMap != null && httpFileMessageMap.size() > 0)
			{
				Iterator<Map.Entry<Integer, JSONArray>> iterator = httpFileMessageMap.entrySet()
						.iterator();

				while (iterator.hasNext())
				{
					Map.Entry<Integer, JSONArray> entry = iterator.next();
					Integer httpCode = entry.getKey();
					JSONArray array = entry.getValue();
					String filename = "httpcode_" + httpCode + "_files";
					json.put(filename, array);
				}
			}
			// The SDK version fields close the full report and do not appear in brief reports.
			json.put(KeyConst.KEY_UNISDK_VER, DownloadInitInfo.getInstances().getmUnisdkVersion());
			json.put(KeyConst.KEY_UNI_CHANNEL_VER, DownloadInitInfo.getInstances().getmUnisdkChannelVersion());

		}
		catch (Exception e)
		{
			// Logs the exception. The method then falls through and returns whatever had been
			// built so far.
			LogUtil.i(TAG, TAG +" [getInfo] "+
					"Exception="+e.toString());
			e.printStackTrace();
		}
		return json.toString();
	}
}
