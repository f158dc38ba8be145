/*
 * Stand-in for the native EzLink SDK (libezlinkapp, libezlinksdk) and the devices it reaches on the
 * LAN, which can't be had here. Robolectric routes EzLinkManager's native methods to this shadow.
 * The LAN is the JSON file named by -Dezlink.lan (stubs/lan.json by default), read afresh at each
 * call; each report comes from the stand-in's own thread after a short delay, as a device answers.
 */
package ezlink.nativesdk;

import com.videogo.ezlink.EzLinkManager;
import com.videogo.ezlink.bean.FeatureConfigInfo;
import com.videogo.ezlink.bean.OtapMessageInfo;
import com.videogo.ezlink.bean.PairDeviceInfo;
import com.videogo.ezlink.bean.SearchRecordByMonthResultInfo;
import com.videogo.ezlink.bean.SearchRecordResultInfo;
import com.videogo.ezlink.constant.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(EzLinkManager.class)
public class ShadowEzLinkManager {
    private static final long ANSWER_DELAY_MS = 50;

    @RealObject
    private EzLinkManager realManager;

    private volatile boolean debugLog = false;
    // Attributes that a "set" gave a device, by serial/domain/identifier.
    private final Map<String, String> setAttributes = new HashMap<>();
    private final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ezlink-lan");
        thread.setDaemon(true);
        return thread;
    });

    private static JSONArray lan() {
        try {
            String path = System.getProperty("ezlink.lan", "stubs/lan.json");
            return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the LAN file", e);
        }
    }

    // The device with this serial, at this IP when one is given; null when there is none.
    private static JSONObject device(String serial, String ip) {
        JSONArray devices = lan();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device.optString("deviceSerial").equals(serial)
                    && (ip == null || device.optString("deviceIP").equals(ip))) {
                return device;
            }
        }
        return null;
    }

    private void answer(Runnable report) {
        network.schedule(report, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    // The seq that the calling query took: the manager's counter less one.
    private int callerSeq() {
        AtomicInteger seqId = ReflectionHelpers.getField(realManager, "seqId");
        return seqId.get() - 1;
    }

    private static long epochSeconds(String iso) {
        try {
            return OffsetDateTime.parse(iso).toEpochSecond();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(iso).toEpochSecond(ZoneOffset.UTC);
        }
    }

    @Implementation
    protected int initEzLink(String deviceSerial, String deviceType, String deviceManufacturer, String authKey, String path) {
        return authKey == null || authKey.isEmpty() ? Constants.ERROR_INVALID_PARAMS : 0;
    }

    @Implementation
    protected int openDebugLog() {
        debugLog = true;
        return 0;
    }

    @Implementation
    protected void xlog(String message) {
        if (debugLog) {
            System.out.println(message);
        }
    }

    @Implementation
    protected int requestTopology() {
        JSONArray devices = lan();
        answer(() -> {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                String serial = device.optString("deviceSerial");
                realManager.onDeviceIpChanged(serial, device.optString("deviceIP"));
                realManager.onDeviceStatusChanged(serial, device.optInt("status"));
            }
        });
        return 0;
    }

    @Implementation
    protected int initEzLinkPair() {
        return 0;
    }

    @Implementation
    protected int releaseEzLinkPair() {
        return 0;
    }

    @Implementation
    protected int releaseEzLink() {
        return 0;
    }

    @Implementation
    protected int initStreamModule() {
        return 0;
    }

    @Implementation
    protected int startEzLinkPairQuery() {
        JSONArray devices = lan();
        answer(() -> {
            for (int i = 0; i < devices.length(); i++) {
                realManager.onQueryDeviceCallback(new PairDeviceInfo().parseFromJSONObj(devices.optJSONObject(i)));
            }
        });
        return 0;
    }

    @Implementation
    protected int doEzLinkPair(String deviceSerial, String deviceIP, String deviceRand, String verifyCode) {
        JSONObject device = device(deviceSerial, deviceIP);
        if (device == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        if (!device.optString("verifyCode").equals(verifyCode)) {
            return Constants.ERROR_VERIFY_CODE_ERR;
        }
        PairDeviceInfo record = new PairDeviceInfo().parseFromJSONObj(device);
        record.pairResult = 0;
        answer(() -> realManager.onPairResult(record));
        return 0;
    }

    @Implementation
    protected int unBindEzLink(String deviceSerial) {
        if (device(deviceSerial, null) == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        answer(() -> realManager.onUnpairResult(deviceSerial));
        return 0;
    }

    @Implementation
    protected int getDeviceFeatureInfo(String deviceSerial) {
        JSONObject device = device(deviceSerial, null);
        if (device == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        FeatureConfigInfo feature = new FeatureConfigInfo().parseFromJSONObj(device.optJSONObject("feature"));
        feature.deviceSerial = deviceSerial;
        answer(() -> realManager.onDeviceFeatureResult(feature));
        return 0;
    }

    @Implementation
    protected int sendMsg(String deviceSerial, String subDeviceSerial, String deviceIP, String resourceId, String resourceType,
                          String domain, String identifier, String body, int seqId, int type, String operate) {
        return message(null, deviceSerial, subDeviceSerial, deviceIP, resourceId, resourceType, domain, identifier, body, seqId, type, operate);
    }

    @Implementation
    protected int sendMsgBeforePair(String verifyCode, String deviceSerial, String subDeviceSerial, String deviceIP, String resourceId, String resourceType,
                                    String domain, String identifier, String body, int seqId, int type, String operate) {
        return message(verifyCode, deviceSerial, subDeviceSerial, deviceIP, resourceId, resourceType, domain, identifier, body, seqId, type, operate);
    }

    // A device answers a command; verifyCode is null for a paired device, else checked first.
    private int message(String verifyCode, String deviceSerial, String subDeviceSerial, String deviceIP, String resourceId, String resourceType,
                        String domain, String identifier, String body, int seqId, int type, String operate) {
        JSONObject device = device(deviceSerial, deviceIP);
        if (device == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        OtapMessageInfo reply = new OtapMessageInfo();
        reply.deviceSerial = deviceSerial;
        reply.subDeviceSerial = subDeviceSerial;
        reply.resourceId = resourceId;
        reply.resourceType = resourceType;
        reply.domain = domain;
        reply.identifier = identifier;
        reply.msgSeq = seqId;
        reply.verifyFlag = verifyCode == null || verifyCode.equals(device.optString("verifyCode")) ? 0 : 1;
        synchronized (setAttributes) {
            String key = deviceSerial + "/" + domain + "/" + identifier;
            if (reply.verifyFlag != 0) {
                reply.body = "";
            } else if (EzLinkManager.CMD_SET_ATTR.equals(operate)) {
                setAttributes.put(key, body);
                reply.body = body;
            } else if (type == EzLinkManager.CMD_EVENT || EzLinkManager.CMD_GET_ATTR.equals(operate)) {
                JSONObject attributes = device.optJSONObject("attributes");
                JSONObject inDomain = attributes == null ? null : attributes.optJSONObject(domain);
                reply.body = setAttributes.containsKey(key) ? setAttributes.get(key) : inDomain == null ? "" : inDomain.optString(identifier);
            } else {
                reply.body = body;
            }
        }
        answer(() -> realManager.onMessageResult(reply));
        return 0;
    }

    @Implementation
    protected int isDeviceWeakup(String deviceSerial, String deviceIP) {
        JSONObject device = device(deviceSerial, deviceIP);
        if (device == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        return device.optBoolean("asleep") ? 1 : 0;
    }

    @Implementation
    protected int searchRecordsByTime(String deviceID, String startTime, String endTime) {
        JSONObject device = device(deviceID, null);
        if (device == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        int seq = callerSeq();
        long start = epochSeconds(startTime);
        long end = epochSeconds(endTime);
        JSONArray records = device.optJSONArray("records");
        JSONArray matches = new JSONArray();
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record.optLong("startTime") <= end && record.optLong("stopTime") >= start) {
                matches.put(record);
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("seqId", seq);
            result.put("searchId", deviceID + "_" + seq);
            result.put("searchStatus", matches.length() > 0 ? "OK" : "NO MATCHES");
            result.put("searchMatchCount", matches.length());
            result.put("searchMatchRecordList", matches);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SearchRecordResultInfo info = new SearchRecordResultInfo().parseFromJSONObj(result);
        answer(() -> realManager.onSearchRecordResult(info));
        return 0;
    }

    @Implementation
    protected int searchRecordsByMonth(String deviceID, int year, int month) {
        JSONObject device = device(deviceID, null);
        if (device == null) {
            return Constants.ERROR_MSG_DEVICE_NOT_FOUND;
        }
        SearchRecordByMonthResultInfo info = new SearchRecordByMonthResultInfo();
        info.deviceSerial = deviceID;
        info.searchYear = year;
        info.searchMonth = month;
        info.seqId = callerSeq();
        JSONArray records = device.optJSONArray("records");
        for (int i = 0; records != null && i < records.length(); i++) {
            ZonedDateTime start = Instant.ofEpochSecond(records.optJSONObject(i).optLong("startTime")).atZone(ZoneOffset.UTC);
            if (start.getYear() == year && start.getMonthValue() == month) {
                info.searchRecordResultList[start.getDayOfMonth() - 1] = 1;
            }
        }
        answer(() -> realManager.onSearchRecordByMonthResult(info));
        return 0;
    }
}
