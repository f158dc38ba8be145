/*
 * Connects the app to native local-link libraries: it loads them, starts the SDK and its pairing
 * module, sends command messages to devices, and passes asynchronous native replies back to caller
 * callbacks on the main thread. Each outgoing request stores its callback in a map under a string
 * key, usually built from domain, identifier and a number taken from the shared seqId counter. It
 * then schedules a timeout on uiHandler and calls native code; the first of the reply handler or
 * the timeout task to find the entry invokes it and removes it. Paired devices live in
 * cachePairedDeviceList, which is mirrored as a JSON array under "local_device_list" in
 * EzlinkDataCache, while LAN-discovered devices live in queryPairedDeviceInfoMap. startEzlink must
 * succeed before messages can be sent, and the stop methods run on the single worker thread after
 * any work already queued there.
 */
package com.videogo.ezlink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.videogo.ezlink.bean.FeatureConfigInfo;
import com.videogo.ezlink.bean.OtapMessageInfo;
import com.videogo.ezlink.bean.PairDeviceInfo;
import com.videogo.ezlink.bean.SearchRecordByMonthResultInfo;
import com.videogo.ezlink.bean.SearchRecordResultInfo;
import com.videogo.ezlink.callback.EzLinkCallBack;
import com.videogo.ezlink.constant.Constants;
import com.videogo.ezlink.local.EzlinkDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that also implements the native callback interface. Its overridden
 * callback methods run on whatever thread calls them, and they hand results to callers by posting
 * to uiHandler.
 */
public class EzLinkManager implements EzLinkCallBack {
    private static final String TAG = "EzLinkManager";
    /**
     * CMD_ATTR and CMD_OPERATION are passed as the native type argument, paired with CMD_GET_ATTR
     * or CMD_SET_ATTR and CMD_ACTION as the operate string, by sendMsgSetAttr, sendMsgReadAttr and
     * sendMsgDoAction.
     */
    public static final int CMD_EVENT = 0, CMD_ATTR = 1, CMD_OPERATION = 2;
    public static final String CMD_SET_ATTR = "set", CMD_GET_ATTR = "get", CMD_ACTION = "operate";

    /**
     * Created on the first getInstance call; creating it loads the native libraries.
     */
    private static EzLinkManager INSTANCE;

    /**
     * Double-checked creation. The first caller runs the constructor, so a native library that
     * fails to load surfaces as an error thrown from this call.
     */
    public static EzLinkManager getInstance() {
        if (INSTANCE != null)
            return INSTANCE;
        synchronized (EzLinkManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new EzLinkManager();
            }
        }
        return INSTANCE;
    }


    /**
     * Becomes true only when initEzLink returns CODE_DEFAULT_SUCC, and stopEzlink clears it on the
     * worker thread. It gates sending messages and opening the debug log.
     */
    private volatile boolean startFlag = false;
    /**
     * Becomes true when the native pairing init returns CODE_DEFAULT_SUCC; doPairDevice and
     * unPairDevice refuse to work while it is false.
     */
    private volatile boolean pairModuleInit = false;

    // 保存本地直连设备信息的线程池，非ui线程
    private ExecutorService singleThreadPool;
    /**
     * Bound to the main looper. Timeouts and the results of asynchronous work reach callers
     * through this handler, so those callbacks run on the main thread.
     */
    private Handler uiHandler;
    /**
     * Caches feature results under the key "<serial>_feature", for example "ABC_feature".
     * onDeviceFeatureResult writes it and queryDeviceFeatureInfo reads it; nothing in this class
     * removes entries.
     */
    private Map<String, FeatureConfigInfo> deviceConfigMap;

    // 回调管理
    private Map<DeviceStateChangeCallBack, Object> statusChangeCallBackMap;
    private Map<PairDeviceListCallBack, Object> queryPairDeviceCallBackMap;
    /**
     * Pending pair callbacks keyed by device serial; onPairResult looks them up and removes them.
     */
    private Map<String, PairDeviceResultCallBack> pairDeviceCallBackMap;
    /**
     * Pending unpair callbacks keyed by serial. An entry is consumed by onUnpairResult or by the 5
     * s timeout set in unPairDevice, whichever runs first.
     */
    private Map<String, UnPairDeviceResultCallBack> unpairDeviceCallBackMap;
    /**
     * Keys have the form "<domain>_<identifier>_<seq>". onMessageResult rebuilds the same form
     * from a reply to find the waiting callback.
     */
    private Map<String, OnMessageResultCallBack> msgResultCallBackMap;
    /**
     * One pending callback per serial: a second query for the same serial before a result arrives
     * replaces the first callback, and the first callback is then not called.
     */
    private Map<String, OnDeviceFeatureInfoCallBack> deviceFeatureInfoResultCallBackMap;
    /**
     * Keys have the form "RecordByTime_<seq>"; onSearchRecordResult rebuilds that form from the
     * seqId in the result.
     */
    private Map<String, OnSearchRecordResultCallBack> searchRecordResultCallBackMap;
    /**
     * Keys have the form "<year>_<month>_<seq>", rebuilt by onSearchRecordByMonthResult from the
     * result's searchYear, searchMonth and seqId.
     */
    private Map<String, OnSearchRecordByMonthResultCallBack> searchRecordByMonthResultCallBackMap;

    // 本地配对设备相关
    private Map<String, PairDeviceInfo> queryPairedDeviceInfoMap;               // 查询到的局域网设备键值对
    /**
     * getLocalPairedDevices returns this same list object, and status listeners receive it too.
     * Callers therefore see later in-place changes to online state and IP rather than a snapshot.
     */
    private List<PairDeviceInfo> cachePairedDeviceList;                         // 提供给外部调用的设备列表

    // 消息序列号，用于区分同一消息的回调
    private AtomicInteger seqId;

    /**
     * The C++ shared runtime is loaded before the two SDK libraries that sit on top of it. A
     * failed load throws out of the constructor, so the singleton is not created.
     */
    private EzLinkManager() {
        // 加载原生库
        System.loadLibrary("c++_shared");
        System.loadLibrary("ezlinkapp");
        System.loadLibrary("ezlinksdk");

        // A single worker thread runs sends, topology requests and stops in submission order. A
        // stopEzlink queued after a send therefore runs only after that send finishes, including
        // its retry sleeps.
        singleThreadPool = Executors.newSingleThreadExecutor();
        uiHandler = new Handler(Looper.getMainLooper());
        deviceConfigMap = new HashMap<>();
        // These maps have weak keys. A listener the caller no longer references drops out after a
        // GC without being unregistered, and the stored value is only a placeholder. A
        // String-keyed entry lives only while its key string is strongly held elsewhere, for
        // example by a pending timeout task. msgResultCallBackMap is synchronized, as replies
        // reach it on the native thread.
        statusChangeCallBackMap = new WeakHashMap<>();
        queryPairDeviceCallBackMap = new WeakHashMap<>();
        pairDeviceCallBackMap = new WeakHashMap<>();
        unpairDeviceCallBackMap = new WeakHashMap<>();
        msgResultCallBackMap = Collections.synchronizedMap(new WeakHashMap<>());
        deviceFeatureInfoResultCallBackMap = new WeakHashMap<>();
        searchRecordResultCallBackMap = new WeakHashMap<>();
        searchRecordByMonthResultCallBackMap = new WeakHashMap<>();
        cachePairedDeviceList = new ArrayList<>();
        // A concurrent map, because both caller threads and the callback methods write to it.
        // Being a ConcurrentHashMap, it rejects null keys, so a null serial cannot be stored.
        queryPairedDeviceInfoMap = new ConcurrentHashMap<>();
        // Starts at 1 and is shared by message sends and both record queries. Keys of different
        // requests differ by this number even when domain and identifier repeat; successive calls
        // get 1, 2, 3 and so on.
        seqId = new AtomicInteger(1);
    }

    /**
     * Rebuilds cachePairedDeviceList from the persisted JSON array and initializes the cache first
     * if needed. Entries are de-duplicated by serial with the first one kept, so "[A, B, A]"
     * becomes [A, B]. Each loaded device is also put into the discovered map. On malformed JSON,
     * the devices parsed before the bad element stay in the list. An empty or missing cache value
     * yields an empty list.
     */
    public List<PairDeviceInfo> getLocalPairedDevices(Context context) {
        if (EzlinkDataCache.getInstance().hasNotInit()) {
            EzlinkDataCache.getInstance().initDataCache(context);
        }
        String cacheDataValue = EzlinkDataCache.getInstance().getString("local_device_list");
        xlog("EzLinkManager: local saved data: " + cacheDataValue);
        // Cleared before parsing, so repeated calls replace the contents instead of appending to
        // them.
        cachePairedDeviceList.clear();
        List<String> serials = new ArrayList<>();
        if (!TextUtils.isEmpty(cacheDataValue)) {
            try {
                JSONArray arr = new JSONArray(cacheDataValue);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj == null) break;
                    if (!serials.contains(obj.getString("deviceSerial"))) {
                        PairDeviceInfo tmp = new PairDeviceInfo();
                        tmp.parseFromJSONObj(obj);
                        // Devices loaded from storage start offline until onDeviceStatusChanged
                        // reports status 1 for them.
                        tmp.isDeviceOnline = false;
                        serials.add(tmp.deviceSerial);
                        cachePairedDeviceList.add(tmp);
                        queryPairedDeviceInfoMap.put(tmp.deviceSerial, tmp);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cachePairedDeviceList;
    }

    public interface DeviceStateChangeCallBack {
        void onDeviceStateChanged(List<PairDeviceInfo> devices);
    }

    public interface PairDeviceListCallBack {
        void onQueryPairDeviceChanged(List<PairDeviceInfo> devices);
    }

    public interface PairDeviceResultCallBack {
        void onPairDeviceResult(int resultCode, PairDeviceInfo deviceInfo);
    }

    public interface UnPairDeviceResultCallBack {
        void onUnPairDeviceResult(boolean success);
    }

    public interface OnDeviceFeatureInfoCallBack {
        void onDeviceFeatureInfoResult(int resultCode, FeatureConfigInfo featureInfo);
    }

    public interface OnMessageResultCallBack {
        void onMessageResult(int resultCode, OtapMessageInfo msgInfo);
    }

    public interface OnSearchRecordResultCallBack {
        void onSearchRecordResult(int resultCode, SearchRecordResultInfo recordInfo);
    }

    public interface OnSearchRecordByMonthResultCallBack {
        void onSearchRecordByMonthResult(int resultCode, SearchRecordByMonthResultInfo recordInfo);
    }

    /**
     * Reports only the connection state of the Wi-Fi network type that ConnectivityManager returns
     * for TYPE_WIFI; other network types are not considered.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    /**
     * Forwarded to native code only after a successful start; before that the call does nothing.
     */
    public void openEzlinkDebugLog() {
        if (startFlag) {
            openDebugLog();
        }
    }

    /**
     * 初始化ezlinksdk
     *
     * @param context  上下文
     * @param authKey  accesstoken
     * @param deviceId 手机序列号
     * @param model    设备类型
     * @return 结果码
     */
    public int startEzlink(Context context, String authKey, String deviceId, String model) {
        // Possible results: ERROR_INIT_ALREADY_START if already started, with nothing else done;
        // otherwise the initEzLink code. If init succeeds, the pairing code replaces it: init OK
        // and pairing failing with X returns X, leaves startFlag true and leaves pairModuleInit
        // false. Any Throwable gives CODE_UNKNOWN_ERR.
        int resultCode = Constants.ERROR_INIT_NOT_INIT;
        if (startFlag) {
            Log.d("start", "已经完成初始化，无需再执行初始化");
            return Constants.ERROR_INIT_ALREADY_START;
        }

        try {
            // 配置文件所在的路径
            String ezlinkConfigPath = context.getExternalFilesDir("").getAbsolutePath();
            Log.d("start", "ezlinkConfigPath： " + ezlinkConfigPath);

            // 初始化sdk
            resultCode = initEzLink(deviceId, model, Build.MANUFACTURER, authKey, ezlinkConfigPath);
            startFlag = (resultCode == Constants.CODE_DEFAULT_SUCC);
            Log.d("start", "初始化结果： " + resultCode);

            // 获取本地配对后保存的设备信息
            getLocalPairedDevices(context);

            // 如果尚未完成配对初始化，则进行初始化
            if (!pairModuleInit) {
                // A failed initEzLink keeps its code; otherwise this step's code is returned.
                int pairResultCode = initEzlinkPair();
                pairModuleInit = (pairResultCode == Constants.CODE_DEFAULT_SUCC);
                Log.d("start", "初始化配对结果： " + pairResultCode);
                if (startFlag) {
                    resultCode = pairResultCode;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // 初始化失败
            resultCode = Constants.CODE_UNKNOWN_ERR;
        }
        return resultCode;
    }

    /**
     * Returns the online flag of the first cached device whose serial matches, and false for an
     * unknown serial.
     */
    public boolean isDeviceLinked(String deviceSerial) {
        for (PairDeviceInfo item : cachePairedDeviceList) {
            if (TextUtils.equals(item.deviceSerial, deviceSerial)) {
                return item.isDeviceOnline;
            }
        }
        return false;
    }

    /**
     * Linear search of the paired list that returns the first match, or null when no device
     * matches.
     */
    private PairDeviceInfo getLocalPairDeviceInfo(String deviceSerial) {
        PairDeviceInfo deviceInfo = null;
        for (int i = 0; i < cachePairedDeviceList.size(); i++) {
            if (TextUtils.equals(deviceSerial, cachePairedDeviceList.get(i).deviceSerial)) {
                deviceInfo = cachePairedDeviceList.get(i);
                break;
            }
        }
        return deviceInfo;
    }

    /**
     * An unknown or offline device counts as asleep without any native call. Otherwise the native
     * probe runs with the cached IP, and a return value of 1 is treated as asleep.
     */
    public boolean isDeviceSleep(String deviceSerial) {
        PairDeviceInfo item = getLocalPairDeviceInfo(deviceSerial);
        if (item == null || !item.isDeviceOnline) {
            return true;
        }
        return isDeviceWeakup(deviceSerial, item.deviceIP) == 1;
    }

    /**
     * Returns ERROR_INIT_ALREADY_START when the module is already up. Otherwise it returns the
     * native result, and the flag records whether that result was success.
     */
    public int initEzlinkPair() {
        int resultCode = Constants.ERROR_PAIR_NOT_INIT;
        if (pairModuleInit) {
            Log.d("start", "已经完成初始化，无需再执行初始化");
            return Constants.ERROR_INIT_ALREADY_START;
        }
        resultCode = initEzLinkPair();
        pairModuleInit = (resultCode == Constants.CODE_DEFAULT_SUCC);
        return resultCode;
    }

    /**
     * Empties the discovered map before a fresh LAN query, so it refills only through
     * onQueryDeviceCallback. Entries seeded from storage are dropped too, which affects
     * sendCmdBeforePair and onUnpairResult until the devices are found again.
     */
    public int queryDevices() {
        queryPairedDeviceInfoMap.clear();
        return startEzLinkPairQuery();
    }

    /**
     * Sends a command to a device that is not yet paired, so the device must be in the discovered
     * map rather than the paired list. Errors found before queuing call callBack synchronously on
     * the caller's thread; later results are posted to the main thread. On the worker thread the
     * message goes out up to five times with a 400 ms gap, and only the result of the last attempt
     * decides between scheduling a timeout and reporting an error.
     */
    public void sendCmdBeforePair(String verifyCode, OtapMessageInfo cmdMsg, OnMessageResultCallBack callBack, long timeout, int type, String operate) {

        if (!startFlag) {
            if (callBack != null) {
                callBack.onMessageResult(Constants.ERROR_INIT_NOT_INIT, null);
            }
            return;
        }
        xlog("EzLinkManager: sendCmdBeforePair: " + queryPairedDeviceInfoMap.toString());
        PairDeviceInfo pairDeviceInfo = queryPairedDeviceInfoMap.get(cmdMsg.deviceSerial);
        if (pairDeviceInfo == null) {
            if (callBack != null) {
                callBack.onMessageResult(Constants.ERROR_MSG_DEVICE_NOT_FOUND, null);
            }
            return;
        }

        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                int result = -1;
                try {
                    // The sequence number is written into cmdMsg so it travels with the message
                    // and comes back in the reply used to match msgKey.
                    int seqIDVal = seqId.getAndIncrement();
                    cmdMsg.msgSeq = seqIDVal;
                    Log.d(TAG, "cmdMsg: " + cmdMsg.toString());

                    String msgKey = cmdMsg.domain + "_" + cmdMsg.identifier + "_" + seqIDVal;
                    msgResultCallBackMap.put(msgKey, callBack);       // 先添加回调，避免数据处理完成后回调为空

                    for (int i = 0; i < 5; i++) {       // 重试5次，间隔400ms
                        // Checked only when callBack is non-null. For a null callback, get()
                        // returns null as well, so without this guard every such send would stop
                        // after the first attempt.
                        if (i > 0 && callBack != null) {
                            OnMessageResultCallBack msgCallBack = msgResultCallBackMap.get(msgKey);
                            if (msgCallBack == null) {
                                xlog("EzLinkManager: 回调为空，" + msgKey + " 发送成功, 并且回调已返回， 不继续发送");
                                return;
                            }
                        }

                        xlog("EzLinkManager: sendCmdBeforePair with msgKey: " + msgKey);
                        result = sendMsgBeforePair(verifyCode, cmdMsg.deviceSerial, cmdMsg.subDeviceSerial, pairDeviceInfo.deviceIP, cmdMsg.resourceId, cmdMsg.resourceType,
                                cmdMsg.domain, cmdMsg.identifier, cmdMsg.body, seqIDVal, type, operate);
                        // The sleep also follows the fifth attempt, so about 2 s pass before the
                        // timeout is scheduled. With timeout = 3000, a reply has roughly 5 s from
                        // the start of the task to arrive.
                        Thread.sleep(400L);
                    }

                    if (callBack == null) {
                        Log.d(TAG, "sendCmdBeforePair without callback");
                        return;
                    }
                    Log.d(TAG, "sendCmdBeforePair result ： " + result);

                    // 若发送成功，超时后仍未收到回调，执行超时回调；如果收到回调，map内对应元素会被移除
                    // 此处需要seq区分是否是同一个消息的回调
                    if (result == Constants.CODE_DEFAULT_SUCC) {
                        // The posted task holds msgKey, which keeps the weak map entry alive until
                        // the timeout has run.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OnMessageResultCallBack msgCallBack = msgResultCallBackMap.get(msgKey);
                                if (msgCallBack != null) {
                                    xlog("EzLinkManager: sendCmdBeforePair 超时回调：map key: " + msgKey);
                                    msgCallBack.onMessageResult(Constants.ERROR_MSG_TIMEOUT, null);
                                    msgResultCallBackMap.remove(msgKey);
                                }

                            }
                        }, timeout);        // 配对中的消息超时时间不固定，方便接口调用方设置
                    } else {
                        // Copied into an effectively final local so the anonymous Runnable can
                        // capture it.
                        int resultCode = result;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onMessageResult(resultCode, null);
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any Throwable, including InterruptedException from the sleep, is reported to
                    // the callback as CODE_UNKNOWN_ERR on the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onMessageResult(Constants.CODE_UNKNOWN_ERR, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Pairs synchronously through native code, and callBack runs on the caller's thread before
     * this method returns with the same code. callBack is dereferenced on every path, so it must
     * not be null. On success the device is recorded as discovered and persisted as paired.
     */
    public int doPairDevice(PairDeviceInfo deviceInfo, String verifyCode, PairDeviceResultCallBack callBack) {
        if (!pairModuleInit) {
            callBack.onPairDeviceResult(Constants.ERROR_PAIR_NOT_INIT, null);
            return Constants.ERROR_PAIR_NOT_INIT;
        }
        // A missing verify code, device, serial, IP or rand value is rejected before any native
        // call.
        if (TextUtils.isEmpty(verifyCode) || deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceSerial) || TextUtils.isEmpty(deviceInfo.deviceIP) || TextUtils.isEmpty(deviceInfo.deviceRand)) {
            callBack.onPairDeviceResult(Constants.ERROR_INVALID_PARAMS, null);
            return Constants.ERROR_INVALID_PARAMS;
        }
        int result = doEzLinkPair(deviceInfo.deviceSerial, deviceInfo.deviceIP, deviceInfo.deviceRand, verifyCode);
        if (result == Constants.CODE_DEFAULT_SUCC) {
            queryPairedDeviceInfoMap.put(deviceInfo.deviceSerial, deviceInfo);     // 对于已配对的设备，将其从本地查询到设备的map中插入或更新
            // 保存到本地
            addOrUpdatePairedDeviceInfo(deviceInfo);
            // 配对成功
            callBack.onPairDeviceResult(Constants.CODE_DEFAULT_SUCC, deviceInfo);
        } else {
            callBack.onPairDeviceResult(result, deviceInfo);
        }
        return result;
    }

    /**
     * A cache hit answers synchronously with success. Otherwise the callback is stored under the
     * serial, a 15 s timeout is scheduled, and the native request's code is returned; the data
     * itself arrives later through onDeviceFeatureResult. callBack must not be null, since the
     * empty-serial path calls it directly.
     */
    public int queryDeviceFeatureInfo(final String deviceSerial, OnDeviceFeatureInfoCallBack callBack) {
        if (TextUtils.isEmpty(deviceSerial)) {
            callBack.onDeviceFeatureInfoResult(Constants.ERROR_INVALID_PARAMS, null);
            return Constants.ERROR_INVALID_PARAMS;
        }
        if (deviceConfigMap.containsKey(deviceSerial + "_feature")) {
            FeatureConfigInfo cacheData = deviceConfigMap.get(deviceSerial + "_feature");
            Log.d(TAG, "cache feature data: " + cacheData);
            int length = cacheData.toString().length();
            // Long text is logged in 2000-character slices. For length 4500 the slices are
            // [0,2000), [2000,4000) and [4000,4500); the last one takes the else branch.
            if (length > 2000) {
                Log.d(TAG, "length: " + length);
                for (int i = 0; i < length; i += 2000) {
                    if (i + 2000 < length)
                        Log.d(TAG, "onDeviceFeatureResult: " + cacheData.toString().substring(i, i + 2000));
                    else
                        Log.d(TAG, "onDeviceFeatureResult : " + cacheData.toString().substring(i));
                }
            } else {
                Log.d(TAG, "onDeviceFeatureResult: " + cacheData);
            }
            callBack.onDeviceFeatureInfoResult(Constants.CODE_DEFAULT_SUCC, cacheData);
            return Constants.CODE_DEFAULT_SUCC;
        }
        // The timeout task below holds deviceSerial, which keeps this weak-keyed entry present
        // until the task runs.
        deviceFeatureInfoResultCallBackMap.put(deviceSerial, callBack);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnDeviceFeatureInfoCallBack msgCallBack = deviceFeatureInfoResultCallBackMap.get(deviceSerial);
                if (msgCallBack != null) {
                    Log.d(TAG, "queryDeviceFeatureInfo 超时回调：map key: " + deviceSerial);
                    msgCallBack.onDeviceFeatureInfoResult(Constants.ERROR_MSG_TIMEOUT, null);
                    deviceFeatureInfoResultCallBackMap.remove(deviceSerial);
                }

            }
        }, 15000);
        return getDeviceFeatureInfo(deviceSerial);

    }

    /**
     * Starts an asynchronous unbind. onUnpairResult or the 5 s timeout, whichever runs first,
     * calls callBack once; the timeout reports false. The returned native code can be a failure
     * while the callback still fires later through the timeout.
     */
    public int unPairDevice(final String deviceSerial, UnPairDeviceResultCallBack callBack) {
        if (!pairModuleInit) {
            callBack.onUnPairDeviceResult(false);
            return Constants.ERROR_PAIR_NOT_INIT;
        }
        unpairDeviceCallBackMap.put(deviceSerial, callBack);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UnPairDeviceResultCallBack msgCallBack = unpairDeviceCallBackMap.get(deviceSerial);
                if (msgCallBack != null) {
                    Log.d(TAG, "unPairDevice 超时回调：map key: " + deviceSerial);
                    msgCallBack.onUnPairDeviceResult(false);
                    unpairDeviceCallBackMap.remove(deviceSerial);
                }

            }
        }, 5000);
        return unBindEzLink(deviceSerial);
    }

    /**
     * Runs on the worker thread, so pairModuleInit keeps its old value for callers until the
     * queued task executes.
     */
    public void stopEzlinkPair() {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (pairModuleInit) {
                    releaseEzLinkPair();
                }
                pairModuleInit = false;
            }
        });
    }

    /**
     * Releases the pairing module before the SDK, on the worker thread. startFlag is cleared even
     * when a release throws, which stops new sends from being accepted afterwards.
     */
    public void stopEzlink() {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (startFlag) {
                    try {
                        if (pairModuleInit) {
                            releaseEzLinkPair();
                            pairModuleInit = false;
                        }
                        releaseEzLink();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    startFlag = false;
                }
            }
        });
    }

    /* ****************************** native 方法 ************************* */

    /**
     * 初始化ezlinksdk
     *
     * @param deviceSerial       设备序列号
     * @param deviceType         设备类型
     * @param deviceManufacturer 厂家
     * @param authKey            accesstoken
     * @param path               配置文件所在路径
     * @return 结果码
     */
    private native int initEzLink(String deviceSerial, String deviceType, String deviceManufacturer, String authKey, String path);

    /**
     * 打开ezlinksdk日志
     *
     * @return 结果码
     */
    private native int openDebugLog();

    /**
     * OTAP主动更新拓扑
     *
     * @return 结果码
     */
    private native int requestTopology();

    /**
     * 初始化ezlinksdk配对模块
     *
     * @return 结果码
     */
    private native int initEzLinkPair();

    /**
     * 开始查询局域网设备
     *
     * @return 结果码
     */
    private native int startEzLinkPairQuery();

    /**
     * 开始配对设备
     *
     * @param deviceSerial 设备序列号
     * @param deviceIP     设备IP
     * @param deviceRand   设备RAND
     * @param verifyCode   设备验证码
     * @return 结果码
     */
    private native int doEzLinkPair(String deviceSerial, String deviceIP, String deviceRand, String verifyCode);

    /**
     * 取消配对设备
     *
     * @param deviceSerial 设备序列号
     * @return 结果码
     */
    private native int unBindEzLink(String deviceSerial);

    /**
     * 请求设备特性
     *
     * @param deviceSerial 设备序列号
     * @return 结果码
     */
    private native int getDeviceFeatureInfo(String deviceSerial);

    /**
     * 发送json消息
     *
     * @param deviceSerial    设备序列号
     * @param subDeviceSerial 子设备序列号
     * @param deviceIP        设备IP
     * @param resourceId      资源id
     * @param resourceType    资源类型
     * @param domain          功能实体
     * @param identifier      资源码
     * @param body            消息正文
     * @param seqId           消息序列号
     * @param type            1:属性 2:动作
     * @param operate         get set operate
     * @return 结果码
     */
    private native int sendMsg(String deviceSerial, String subDeviceSerial, String deviceIP, String resourceId, String resourceType,
                               String domain, String identifier, String body, int seqId, int type, String operate);

    /**
     * 发送消息用于配对，可用于发送排障等指令
     *
     * @param verifyCode   设备验证码
     * @param deviceSerial 设备序列号
     * @param deviceIP     设备IP
     * @param resourceId   资源id
     * @param resourceType 资源类型
     * @param domain       功能实体
     * @param identifier   资源码
     * @param body         消息正文
     * @param seqId        消息序列号
     * @return 结果码
     */
    private native int sendMsgBeforePair(String verifyCode, String deviceSerial, String subDeviceSerial, String deviceIP, String resourceId, String resourceType,
                                         String domain, String identifier, String body, int seqId, int type, String operate);

    /**
     * Goes through sendMsg2Ezlink, so the callback is stored under one sequence key and is removed
     * after the first matching reply or the timeout; it receives at most one result.
     */
    public void registerOtapPushListener(OtapMessageInfo cmdMsg, OnMessageResultCallBack callBack, long timeout, int type, String operate) {
        sendMsg2Ezlink(cmdMsg, callBack, timeout, type, operate);
    }

    /**
     * 暂停ezlinksdk配对模块
     *
     * @return 结果码
     */
    private native int releaseEzLinkPair();

    /**
     * 反初始化EzlinkSdk
     *
     * @return
     */
    private native int releaseEzLink();

    /* ****************************** native 方法 ************************* */

    /* ****************************** 回放相关 ************************* */

    /**
     * 初始化StreamSdk回放模块，调用后会创建回放模块所需的线程
     *
     * @return
     */
    private native int initStreamModule();

    /**
     * 查询规定时间内的录像信息
     *
     * @param deviceID  设备序列号
     * @param startTime 开始时间，需要规定为ISO 8601的时间格式
     * @param endTime   结束时间，需要规定为ISO 8601的时间格式
     * @return
     */
    private native int searchRecordsByTime(String deviceID, String startTime, String endTime);

    /**
     * 查询当月内哪些天有录像文件
     *
     * @param deviceID 设备序列号
     * @param year     查询年份
     * @param month    查询月份
     * @return
     */
    private native int searchRecordsByMonth(String deviceID, int year, int month);

    /* ****************************** 回放相关 ************************* */

    /**
     * 检查是否是休眠设备
     *
     * @param deviceSerial 设备序列号
     * @param deviceIP     设备IP
     * @return
     */
    private native int isDeviceWeakup(String deviceSerial, String deviceIP);

    /* ****************************** 打日志相关 ************************* */

    private native void xlog(String message);

    /* ****************************** 打日志相关 ************************* */

    public void sendMsgSetAttr(OtapMessageInfo cmdMsg, OnMessageResultCallBack callBack, long timeout) {
        // Sends with type CMD_ATTR and operate "set"; callBack gets a single reply, error or
        // timeout.
        sendMsg2Ezlink(cmdMsg, callBack, timeout, CMD_ATTR, CMD_SET_ATTR);
    }

    public void sendMsgReadAttr(OtapMessageInfo cmdMsg, OnMessageResultCallBack callBack, long timeout) {
        // Sends with type CMD_ATTR and operate "get"; the read value comes back in the
        // OtapMessageInfo passed to callBack.
        sendMsg2Ezlink(cmdMsg, callBack, timeout, CMD_ATTR, CMD_GET_ATTR);
    }

    public void sendMsgDoAction(OtapMessageInfo cmdMsg, OnMessageResultCallBack callBack, long timeout) {
        // Sends with type CMD_OPERATION and operate "operate" to trigger a device action.
        sendMsg2Ezlink(cmdMsg, callBack, timeout, CMD_OPERATION, CMD_ACTION);
    }

    /**
     * Sends once to a device in the paired list, using the IP cached at call time. Errors found
     * before queuing call callBack synchronously; later outcomes are posted to the main thread.
     * callBack is stored only when the native send returns CODE_DEFAULT_SUCC. Any other code is
     * delivered once right away, and a null callBack means the message is sent and nothing is
     * tracked.
     */
    public void sendMsg2Ezlink(OtapMessageInfo cmdMsg, OnMessageResultCallBack callBack, long timeout, int type, String operate) {
        if (!startFlag) {
            if (callBack != null) {
                callBack.onMessageResult(Constants.ERROR_INIT_NOT_INIT, null);
            }
            return;
        }
        PairDeviceInfo pairDeviceInfo = getLocalPairDeviceInfo(cmdMsg.deviceSerial);
        if (pairDeviceInfo == null) {
            if (callBack != null) {
                callBack.onMessageResult(Constants.ERROR_MSG_DEVICE_NOT_FOUND, null);
            }
            return;
        }

        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                try {
                    // The number is taken on the worker thread, so sequence numbers increase in
                    // the order the messages are actually sent.
                    int seqIDVal = seqId.getAndIncrement();
                    String msgKey = cmdMsg.domain + "_" + cmdMsg.identifier + "_" + seqIDVal;
                    xlog("EzLinkManager: sendMsg2Ezlink with msgKey: " + msgKey);
                    result = sendMsg(cmdMsg.deviceSerial, cmdMsg.subDeviceSerial, pairDeviceInfo.deviceIP, cmdMsg.resourceId, cmdMsg.resourceType,
                            cmdMsg.domain, cmdMsg.identifier, cmdMsg.body, seqIDVal, type, operate);

                    if (callBack == null) {
                        Log.d(TAG, "send without callback");
                        return;
                    }
                    Log.d(TAG, "send result: " + result + ", timeout: " + timeout);

                    if (result == Constants.CODE_DEFAULT_SUCC) {
                        msgResultCallBackMap.put(msgKey, callBack);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OnMessageResultCallBack msgCallBack = msgResultCallBackMap.get(msgKey);
                                if (msgCallBack != null) {
                                    xlog("EzLinkManager: sendMsg2Ezlink 超时回调：map key: " + msgKey);
                                    msgCallBack.onMessageResult(Constants.ERROR_MSG_TIMEOUT, null);
                                    msgResultCallBackMap.remove(msgKey);
                                }

                            }
                        }, timeout);        // 消息超时时间不固定，方便接口调用方设置
                    } else {
                        int resultCode = result;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onMessageResult(resultCode, null);
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onMessageResult(Constants.CODE_UNKNOWN_ERR, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The native return code is discarded.
     */
    public void initStreamNativeModule() {
        initStreamModule();
    }

    /**
     * Has no start check. The callback is stored before the native call so that a reply arriving
     * during that call still finds it. For seq 12 the key is "RecordByTime_12", with a fixed 5 s
     * timeout.
     */
    public void queryRecordByTime(String deviceID, String startTime, String endTime, final OnSearchRecordResultCallBack callBack) {
        int seqIDVal = seqId.getAndIncrement();
        String msgKey = "RecordByTime_" + seqIDVal;
        searchRecordResultCallBackMap.put(msgKey, callBack);

        xlog("EzLinkManager: searchRecordResultCallBackMap add key: " + msgKey);

        // The native return code is ignored, so a failed request shows up to the caller only as
        // ERROR_MSG_TIMEOUT after 5 s.
        searchRecordsByTime(deviceID, startTime, endTime);
        // This task holds msgKey, which keeps the weak key reachable until the timeout runs.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnSearchRecordResultCallBack tmpCallback = searchRecordResultCallBackMap.get(msgKey);
                if (tmpCallback != null) {
                    xlog("EzLinkManager: queryRecordByTime 超时回调");
                    tmpCallback.onSearchRecordResult(Constants.ERROR_MSG_TIMEOUT, null);
                    searchRecordResultCallBackMap.remove(msgKey);
                }
            }
        }, 5000L);

    }

    /**
     * Registers the callback under "<year>_<month>_<seq>" before the native call. For year Y,
     * month 3 and seq 5 the key is "Y_3_5", so the result must carry the same year and month
     * values to match. The timeout task holds msgKey, keeping the weak entry alive for the 5 s.
     */
    public void queryRecordByMonth(String deviceID, int year, int month, OnSearchRecordByMonthResultCallBack callBack) {
        int seqIDVal = seqId.getAndIncrement();
        String msgKey = "" + year + "_" + month + "_" + seqIDVal;
        xlog("EzLinkManager: queryRecordByMonth add key: " + msgKey);

        searchRecordByMonthResultCallBackMap.put(msgKey, callBack);
        searchRecordsByMonth(deviceID, year, month);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnSearchRecordByMonthResultCallBack msgCallBack = searchRecordByMonthResultCallBackMap.get(msgKey);
                if (msgCallBack != null) {
                    xlog("EzLinkManager: queryRecordByMonth 超时回调：map key: " + msgKey);
                    msgCallBack.onSearchRecordByMonthResult(Constants.ERROR_MSG_TIMEOUT, null);
                    searchRecordByMonthResultCallBackMap.remove(msgKey);
                }
            }
        }, 5000L);

    }

    /* ****************************** native回调相关 ************************* */

    // 设备状态变更回调
    @Override
    public void onDeviceStatusChanged(String deviceSerial, int status) {
        // Status 1 means online and any other value means offline. Only devices in the paired list
        // are tracked, and a report that matches the current state triggers no notification. The
        // flag is changed in place on the calling thread, then every registered listener is given
        // the live paired list on the main thread.
        boolean isOnline = (status == 1);
        PairDeviceInfo deviceInfo = getLocalPairDeviceInfo(deviceSerial);
        if (deviceInfo == null || deviceInfo.isDeviceOnline == isOnline)
            return;
        xlog("EzLinkManager: onDeviceStatusChanged: " + deviceSerial + " isOnline： " + isOnline);
        deviceInfo.isDeviceOnline = isOnline;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateChangeCallBack callBack : statusChangeCallBackMap.keySet()) {
                    callBack.onDeviceStateChanged(cachePairedDeviceList);
                }
            }
        });
    }

    // 设备ip地址变更回调
    @Override
    public void onDeviceIpChanged(String deviceSerial, String ipAddr) {
        // Unknown serials are ignored. The IP is updated and persisted only if it changed, but
        // listeners are notified in either case.
        PairDeviceInfo deviceInfo = getLocalPairDeviceInfo(deviceSerial);
        if (deviceInfo == null)
            return;
        xlog("EzLinkManager: onDeviceIpChanged: " + deviceSerial + " ipAddr： " + ipAddr);
        onlyUpdatePairedDeviceIp(deviceSerial, ipAddr);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceStateChangeCallBack callBack : statusChangeCallBackMap.keySet()) {
                    callBack.onDeviceStateChanged(cachePairedDeviceList);
                }
            }
        });
    }

    // 查询设备回调
    @Override
    public void onQueryDeviceCallback(PairDeviceInfo queryPairInfo) {
        // A device already in the discovered map with the same IP and rand is ignored. Otherwise
        // the new info replaces the old entry, and the IP of a matching paired device is updated
        // and persisted. Each listener then gets its own ArrayList copy of all discovered devices,
        // so a change in IP or rand alone is enough to trigger a notification.
        xlog("EzLinkManager: onQueryDeviceCallback: " + queryPairInfo.deviceSerial);

        // 本地已保存有局域网内查询到设备并且信息有更新，回调进行更新；没有更新则不进行回调
        if (queryPairedDeviceInfoMap.containsKey(queryPairInfo.deviceSerial)) {
            PairDeviceInfo tmp = queryPairedDeviceInfoMap.get(queryPairInfo.deviceSerial);
            if (TextUtils.equals(tmp.deviceIP, queryPairInfo.deviceIP) && TextUtils.equals(tmp.deviceRand,
                    queryPairInfo.deviceRand)) {
                return;
            }
        }
        queryPairedDeviceInfoMap.put(queryPairInfo.deviceSerial, queryPairInfo);
        // 仅更新ip地址，做好缓存
        onlyUpdatePairedDeviceIp(queryPairInfo.deviceSerial, queryPairInfo.deviceIP);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PairDeviceListCallBack callBack : queryPairDeviceCallBackMap.keySet()) {
                    callBack.onQueryPairDeviceChanged(new ArrayList<>(queryPairedDeviceInfoMap.values()));
                }
            }
        });
    }

    // 配对回调
    @Override
    public void onPairResult(PairDeviceInfo pairInfo) {
        // Only a result whose pairResult is CODE_DEFAULT_SUCC is saved. The pending callback for
        // the serial, if any, is called with CODE_DEFAULT_SUCC as its code, and the outcome
        // reported by the device is in pairInfo.pairResult.
        xlog("EzLinkManager: onReceivePairDevice: " + pairInfo);
        if (pairInfo.pairResult == Constants.CODE_DEFAULT_SUCC) {      // 配对成功时才保存到本地
            queryPairedDeviceInfoMap.put(pairInfo.deviceSerial, pairInfo);     // 对于已配对的设备，将其从本地查询到设备的map中插入或更新
            // 保存到本地
            addOrUpdatePairedDeviceInfo(pairInfo);
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                PairDeviceResultCallBack callBack = pairDeviceCallBackMap.get(pairInfo.deviceSerial);
                if (callBack != null) {
                    callBack.onPairDeviceResult(Constants.CODE_DEFAULT_SUCC, pairInfo);
                    pairDeviceCallBackMap.remove(pairInfo.deviceSerial);
                }
            }
        });
    }

    // 取消配对回调
    @Override
    public void onUnpairResult(final String deviceSerial) {
        // The success flag reflects whether the serial was in the discovered map before removal.
        // For example, after queryDevices has cleared that map and the device has not reappeared,
        // the device is still removed from the list and storage, but the callback receives false.
        final boolean flag = queryPairedDeviceInfoMap.containsKey(deviceSerial);
        queryPairedDeviceInfoMap.remove(deviceSerial);
        removePairedDeviceInfo(deviceSerial);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                UnPairDeviceResultCallBack callBack = unpairDeviceCallBackMap.get(deviceSerial);
                if (callBack != null) {
                    callBack.onUnPairDeviceResult(flag);
                    unpairDeviceCallBackMap.remove(deviceSerial);
                }
            }
        });
    }

    /**
     * Only changes the IP of an existing paired entry and never adds one. Empty arguments or an
     * unchanged IP return without writing; otherwise the whole list is rewritten to storage.
     */
    private void onlyUpdatePairedDeviceIp(String deviceSerial, String deviceIP) {
        if (TextUtils.isEmpty(deviceSerial) || TextUtils.isEmpty(deviceIP))
            return;
        boolean updated = false;
        for (int i = 0; i < cachePairedDeviceList.size(); i++) {
            if (!TextUtils.equals(cachePairedDeviceList.get(i).deviceSerial, deviceSerial))
                continue;
            if (deviceIP.equals(cachePairedDeviceList.get(i).deviceIP))
                return;
            cachePairedDeviceList.get(i).deviceIP = deviceIP;
            updated = true;
            break;
        }
        if (!updated)
            return;
        JSONArray arr = new JSONArray();
        for (int i = 0; i < cachePairedDeviceList.size(); i++) {
            PairDeviceInfo tmpObj = cachePairedDeviceList.get(i);
            arr.put(tmpObj.toJSONObj());
        }
        xlog("EzLinkManager: addOrUpdate device list: " + arr.toString());
        EzlinkDataCache.getInstance().putString("local_device_list", arr.toString());
    }

    /**
     * Compares the toString forms to detect a change. An existing entry is updated with copyFrom,
     * so objects already handed out from the list see the change; a new serial is appended. The
     * full list is then rewritten under "local_device_list".
     */
    private void addOrUpdatePairedDeviceInfo(PairDeviceInfo pairInfo) {
        if (pairInfo == null || TextUtils.isEmpty(pairInfo.deviceSerial))
            return;
        boolean updated = false;
        for (int i = 0; i < cachePairedDeviceList.size(); i++) {
            if (!TextUtils.equals(cachePairedDeviceList.get(i).deviceSerial, pairInfo.deviceSerial))
                continue;
            if (pairInfo.toString().equals(cachePairedDeviceList.get(i).toString()))
                return;
            cachePairedDeviceList.get(i).copyFrom(pairInfo);
            updated = true;
            break;
        }
        if (!updated)
            cachePairedDeviceList.add(pairInfo);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < cachePairedDeviceList.size(); i++) {
            PairDeviceInfo tmpObj = cachePairedDeviceList.get(i);
            arr.put(tmpObj.toJSONObj());
        }
        xlog("EzLinkManager: addOrUpdate device list: " + arr.toString());
        EzlinkDataCache.getInstance().putString("local_device_list", arr.toString());
    }

    /**
     * Builds the JSON of every other device in the same pass that finds the index to remove.
     * Storage is rewritten even when no device matched, with the same contents as before.
     */
    private void removePairedDeviceInfo(String deviceSerial) {
        if (TextUtils.isEmpty(deviceSerial))
            return;

        JSONArray arr = new JSONArray();
        int removeIndex = -1;
        for (int i = 0; i < cachePairedDeviceList.size(); i++) {
            if (TextUtils.equals(cachePairedDeviceList.get(i).deviceSerial, deviceSerial)) {
                removeIndex = i;
                continue;
            }
            PairDeviceInfo tmpObj = cachePairedDeviceList.get(i);
            arr.put(tmpObj.toJSONObj());
        }
        if (removeIndex != -1) {
            cachePairedDeviceList.remove(removeIndex);
        }
        xlog("EzLinkManager: save device list: " + arr.toString());
        EzlinkDataCache.getInstance().putString("local_device_list", arr.toString());
    }

    // 收到消息回调
    @Override
    public void onMessageResult(OtapMessageInfo msgInfo) {
        // 此处需要seq区分是否是同一个消息的回调
        String tmpKey = "";
        // When a reply lacks domain or identifier, the pending key is found by its third "_"
        // segment instead. A reply with msgSeq 7 therefore matches "D_I_7", and the keys are
        // copied first so the scan does not iterate the live map.
        if (TextUtils.isEmpty(msgInfo.domain) || TextUtils.isEmpty(msgInfo.identifier)) {
            for (String key : new ArrayList<>(msgResultCallBackMap.keySet())) {
                String strID = key.split("_")[2];
                if (strID.equals("" + msgInfo.msgSeq)) {
                    tmpKey = key;
                    break;
                }
            }
        }

        // Falls back to rebuilding "<domain>_<identifier>_<msgSeq>" when no scan happened or the
        // scan found nothing. A reply that matches no key is dropped.
        final String msgKey = TextUtils.isEmpty(tmpKey) ? (msgInfo.domain + "_" + msgInfo.identifier + "_" + msgInfo.msgSeq) : tmpKey;
        xlog("EzLinkManager: onMessageResult: " + msgKey);
        final OnMessageResultCallBack callBack = msgResultCallBackMap.get(msgKey);
        if (callBack != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A verifyFlag of 0 delivers the message as success; any other value reports
                    // ERROR_VERIFY_CODE_ERR without the data.
                    if (msgInfo.verifyFlag == 0) {
                        callBack.onMessageResult(Constants.CODE_DEFAULT_SUCC, msgInfo);
                    } else {
                        callBack.onMessageResult(Constants.ERROR_VERIFY_CODE_ERR, null);
                    }
                    msgResultCallBackMap.remove(msgKey);
                }
            });
        }
    }

    // 查询特性回调
    @Override
    public void onDeviceFeatureResult(FeatureConfigInfo featureInfo) {
        // Logged in 2000-character slices, as in queryDeviceFeatureInfo. The result is cached only
        // while a callback is pending for its serial, so a result arriving after the 15 s timeout
        // is neither cached nor delivered.
        int length = featureInfo.toString().length();
        if (length > 2000) {
            Log.d(TAG, "length: " + length);
            for (int i = 0; i < length; i += 2000) {
                if (i + 2000 < length)
                    Log.d(TAG, "onDeviceFeatureResult: " + featureInfo.toString().substring(i, i + 2000));
                else
                    Log.d(TAG, "onDeviceFeatureResult : " + featureInfo.toString().substring(i));
            }
        } else {
            Log.d(TAG, "onDeviceFeatureResult: " + featureInfo);
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                String msgKey = featureInfo.deviceSerial;
                OnDeviceFeatureInfoCallBack callBack = deviceFeatureInfoResultCallBackMap.get(msgKey);
                if (callBack != null) {
                    deviceConfigMap.put(msgKey + "_feature", featureInfo);
                    callBack.onDeviceFeatureInfoResult(Constants.CODE_DEFAULT_SUCC, featureInfo);
                    deviceFeatureInfoResultCallBackMap.remove(msgKey);
                }
            }
        });

    }

    // 查询录像回调
    @Override
    public void onSearchRecordResult(final SearchRecordResultInfo msgInfo) {
        // Matched through the seqId carried in the result. A result arriving after the 5 s timeout
        // finds no entry and is ignored.
        Log.d(TAG, "onSearchRecordResult: " + msgInfo);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 此处需要seq区分是否是同一个消息的回调
                String msgKey = "RecordByTime_" + msgInfo.seqId;
                xlog("EzLinkManager: msgKey: " + msgKey);
                xlog("EzLinkManager: searchRecordResultCallBackMap: " + searchRecordResultCallBackMap);
                OnSearchRecordResultCallBack tmpCallback = searchRecordResultCallBackMap.get(msgKey);
                if (tmpCallback != null) {
                    tmpCallback.onSearchRecordResult(Constants.CODE_DEFAULT_SUCC, msgInfo);
                    searchRecordResultCallBackMap.remove(msgKey);
                }
            }
        });

    }

    /**
     * The key is rebuilt from the year, month and seqId carried in the result, so all three must
     * equal what queryRecordByMonth used for the callback to be found.
     */
    @Override
    public void onSearchRecordByMonthResult(final SearchRecordByMonthResultInfo msgInfo) {
        Log.d(TAG, "onSearchRecordByMonthResult: " + msgInfo);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 此处需要seq区分是否是同一个消息的回调
                String msgKey = "" + msgInfo.searchYear + "_" + msgInfo.searchMonth + "_" + msgInfo.seqId;
                xlog("EzLinkManager: msgKey: " + msgKey);
                xlog("EzLinkManager: searchRecordByMonthResultCallBackMap: " + searchRecordByMonthResultCallBackMap);
                OnSearchRecordByMonthResultCallBack callBack = searchRecordByMonthResultCallBackMap.get(msgKey);
                if (callBack != null) {
                    callBack.onSearchRecordByMonthResult(Constants.CODE_DEFAULT_SUCC, msgInfo);
                    searchRecordByMonthResultCallBackMap.remove(msgKey);
                }
            }
        });
    }

    /* ****************************** native回调相关 ************************* */

    public void updateTopology() {
        // Queued on the worker thread after any pending sends. Any Throwable from the native call
        // is caught and only printed.
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    requestTopology();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置本地直连设备配对完成后设备状态监听的回调。设备状态也由此回调告知
     *
     * @param callBack
     */
    public void registerStatusChangeCallBack(DeviceStateChangeCallBack callBack) {
        // Weak key: the caller must keep a strong reference to the listener, or it may stop
        // receiving updates after a GC. Registering the same listener twice keeps one entry.
        statusChangeCallBackMap.put(callBack, this);
    }

    /**
     * 配对局域网内设备列表查询的回调
     *
     * @param callBack
     */
    public void registerQueryPairDeviceCallBack(PairDeviceListCallBack callBack) {
        // Also weak-keyed; notifications from onQueryDeviceCallback reach only listeners that are
        // still strongly referenced elsewhere.
        queryPairDeviceCallBackMap.put(callBack, this);
    }

    public void removeQueryPairDeviceCallBack(PairDeviceListCallBack callBack) {
        // Removing a listener that was never registered has no effect.
        queryPairDeviceCallBackMap.remove(callBack);
    }

    public void clearQueryPairDeviceCallBack() {
        // Drops every discovered-device listener; status-change listeners are kept.
        queryPairDeviceCallBackMap.clear();
    }
}
