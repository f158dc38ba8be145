/*
 * Holds a per-day result table for one year and month of a device or sub-device, with a sequence
 * ID. It converts to and from org.json objects under the field names as keys, with the days as a
 * JSON array, and copyFrom duplicates another instance. The day array is sized 31 whatever the
 * month, and parsing writes into that same array in place.
 */
package com.videogo.ezlink.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecordByMonthResultInfo {
    public String deviceSerial = ""; //设备序列号
    public String subSerial = "";
    public int searchYear = 0;
    public int searchMonth = 0;
    public int seqId = 0;
    /**
     * Fixed at 31 slots whatever searchMonth is; slots that no parse or caller fills stay 0 on a
     * new instance.
     */
    public int[] searchRecordResultList = new int[31]; //每天是否有数据

    public SearchRecordByMonthResultInfo() {
    }

    /**
     * Clones the day array so the copy and the source can change independently; the clone takes
     * the source's length. recordInfo and its array must be non-null.
     */
    public void copyFrom(SearchRecordByMonthResultInfo recordInfo) {
        seqId = recordInfo.seqId;
        deviceSerial = recordInfo.deviceSerial;
        subSerial = recordInfo.subSerial;
        searchYear = recordInfo.searchYear;
        searchMonth = recordInfo.searchMonth;

        searchRecordResultList = recordInfo.searchRecordResultList.clone();

    }

    public JSONObject toJSONObj() {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("seqId", seqId);
            tmp.put("deviceSerial", deviceSerial);
            tmp.put("subSerial", subSerial);
            tmp.put("searchYear", searchYear);
            tmp.put("searchMonth", searchMonth);

            JSONArray arr = new JSONArray();
            // Writes every slot, 31 unless copyFrom took a source's array of another length,
            // whatever the month's length.
            for (int i = 0; i < searchRecordResultList.length; i++) {
                arr.put(searchRecordResultList[i]);
            }
            tmp.put("searchRecordResultList", arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Absent keys keep current values. A JSONException, e.g. a non-numeric day entry, is printed
     * and stops the walk, leaving the fields and day slots handled before it updated.
     */
    public SearchRecordByMonthResultInfo parseFromJSONObj(JSONObject obj) {
        try {
            if (obj.has("seqId")) {
                seqId = obj.getInt("seqId");
            }
            if (obj.has("deviceSerial")) {
                deviceSerial = obj.getString("deviceSerial");
            }
            if (obj.has("subSerial")) {
                subSerial = obj.getString("subSerial");
            }
            if (obj.has("searchYear")) {
                searchYear = obj.getInt("searchYear");
            }
            if (obj.has("searchMonth")) {
                searchMonth = obj.getInt("searchMonth");
            }
            // Expects at most as many entries as the array holds, or it throws
            // ArrayIndexOutOfBoundsException, which is not caught. Only the first arr.length()
            // slots are overwritten, in the existing array.
            if (obj.has("searchRecordResultList")) {
                JSONArray arr = obj.getJSONArray("searchRecordResultList");
                for (int i = 0; i < arr.length(); i++) {
                    searchRecordResultList[i] = arr.getInt(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Each day value is followed by ", ", the last one too, so 31 zeros print as [0, 0, ..., 0, ];
     * seqId is not printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < searchRecordResultList.length; i++) {
            sb.append(searchRecordResultList[i] + ", ");
        }

        sb.append("]");

        return "SearchRecordByMonthResultInfo{" +
                "deviceSerial=" + deviceSerial +
                ", subSerial=" + subSerial +
                ", searchYear=" + searchYear +
                ", searchMonth=" + searchMonth +
                ", searchRecordResultList=" + sb.toString() +
                '}';
    }
}
