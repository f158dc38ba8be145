/*
 * Listener through which callers receive device events and results: status and IP changes, device
 * queries, pair and unpair outcomes, pass-through messages, feature configuration, and record
 * searches, both plain and by month. Implementers must provide every method, since none has a
 * default body.
 */
package com.videogo.ezlink.callback;

import com.videogo.ezlink.bean.FeatureConfigInfo;
import com.videogo.ezlink.bean.OtapMessageInfo;
import com.videogo.ezlink.bean.PairDeviceInfo;
import com.videogo.ezlink.bean.SearchRecordByMonthResultInfo;
import com.videogo.ezlink.bean.SearchRecordResultInfo;

public interface EzLinkCallBack {
    public void onDeviceStatusChanged(String deviceSn,int status);

    public void onDeviceIpChanged(String deviceSn,String ipAddr);

    public void onQueryDeviceCallback(PairDeviceInfo pair);

    public void onPairResult(PairDeviceInfo pair);

    public void onUnpairResult(String deviceSerial);


    public void onMessageResult(OtapMessageInfo message);

    public void onDeviceFeatureResult(FeatureConfigInfo featureInfo);


    public void onSearchRecordResult(SearchRecordResultInfo searchRecordResultInfo);

    public void onSearchRecordByMonthResult(SearchRecordByMonthResultInfo searchRecordByMonthResultInfo);
}
