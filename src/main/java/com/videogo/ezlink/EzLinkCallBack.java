/*
 * Receives device query and pairing results, a device topology list, and a pass-through error
 * code.
 */
package com.videogo.ezlink;

import java.util.List;

public interface EzLinkCallBack {

    void onQueryDeviceCallback(PairDeviceInfo deviceInfoJsonObject);
    void onPairResult(PairDeviceInfo deviceInfoJsonObject);
    void onReceiveTopology(List<TopologyDeviceInfo> topologyDeviceListObject);
    void onPassThroughResult(int errorCode);
}
