/*
 * Holds the outcome of a record search (id, status, match count and a list of matched records,
 * each with a type and start and stop time) and converts it to and from org.json objects.
 * toJSONObj writes every field under the same keys that parseFromJSONObj reads, so serializing and
 * then parsing into a fresh instance gives back the same values. parseFromJSONObj overwrites only
 * the fields whose keys are present, and it appends items to the existing list. JSON errors are
 * printed and swallowed, so either conversion can return a partial result.
 */
package com.videogo.ezlink.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a record search.
 */
public class SearchRecordResultInfo {
    //协议seqId,消息匹配
    public int seqId = 0;
    public String searchId = "";
    public String searchStatus = "";
    public int searchMatchCount = 0;
    /**
     * Inner rather than static nested class, so each instance needs an enclosing
     * SearchRecordResultInfo; parseFromJSONObj supplies it implicitly through this.
     */
    public class RecordItemInfo {
        public String recordType = "";
        public long startTime = 0;
        public long stopTime = 0;

    }
    public List<RecordItemInfo> searchMatchRecordList = new ArrayList<>();
    
    public void copyFrom(SearchRecordResultInfo recordInfo){
        this.seqId = recordInfo.seqId;
        this.searchId = recordInfo.searchId;
        this.searchStatus = recordInfo.searchStatus;
        this.searchMatchCount = recordInfo.searchMatchCount;
        // A fresh list means later adds or removes on either object's list do not affect the
        // other, though addAll still shares the same RecordItemInfo elements.
        this.searchMatchRecordList = new ArrayList<>();
        this.searchMatchRecordList.addAll(recordInfo.searchMatchRecordList);

    }

    public JSONObject toJSONObj(){
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("seqId",seqId);
            tmp.put("searchId",searchId);
            tmp.put("searchStatus",searchStatus);
            tmp.put("searchMatchCount",searchMatchCount);
            JSONArray arr = new JSONArray();
            // Each item becomes an object with recordType, startTime and stopTime, and items keep
            // the list's order in the array.
            for (int i = 0;i < searchMatchRecordList.size(); i++){
                JSONObject tmpItem = new JSONObject();
                tmpItem.put("recordType",searchMatchRecordList.get(i).recordType);
                tmpItem.put("startTime",searchMatchRecordList.get(i).startTime);
                tmpItem.put("stopTime",searchMatchRecordList.get(i).stopTime);
                arr.put(tmpItem);
            }
            tmp.put("searchMatchRecordList",arr);
        } catch (JSONException e) {
            // A failed put skips the remaining fields, so the returned object may lack later keys
            // such as searchMatchRecordList.
            e.printStackTrace();
        }
        return tmp;
    }
    public SearchRecordResultInfo parseFromJSONObj(JSONObject obj){
        try {
            // Absent keys leave the current value untouched, so parsing an empty object changes
            // nothing.
            if (obj.has("seqId")){
                this.seqId = obj.getInt("seqId");
            }
            if (obj.has("searchId")){
                this.searchId = obj.getString("searchId");
            }
            if (obj.has("searchStatus")){
                this.searchStatus = obj.getString("searchStatus");
            }
            if (obj.has("searchMatchCount")){
                this.searchMatchCount = obj.getInt("searchMatchCount");
            }
            if (obj.has("searchMatchRecordList")){
                JSONArray arr = obj.getJSONArray("searchMatchRecordList");
                // An existing list is kept and added to, so parsing the same JSON with two items
                // twice leaves four items.
                if (this.searchMatchRecordList == null){
                    this.searchMatchRecordList = new ArrayList<>();
                }
                for (int i = 0;i< arr.length(); i++){
                    JSONObject tmpObj = arr.getJSONObject(i);
                    RecordItemInfo tmpItem = new RecordItemInfo();
                    if (tmpObj.has("recordType")){
                        tmpItem.recordType = tmpObj.getString("recordType");
                    }
                    if (tmpObj.has("startTime")){
                        tmpItem.startTime = tmpObj.getLong("startTime");
                    }
                    if (tmpObj.has("stopTime")){
                        tmpItem.stopTime = tmpObj.getLong("stopTime");
                    }
                    this.searchMatchRecordList.add(tmpItem);
                }
            }
        } catch (JSONException e) {
            // Fields assigned before the failing key, and items already added, are kept.
            e.printStackTrace();
        }
        // Returning this allows new SearchRecordResultInfo().parseFromJSONObj(obj) in one
        // expression.
        return this;
    }

    @Override
    public String toString() {
        // RecordItemInfo does not override toString, so the list prints each item as a default
        // object identifier rather than its field values.
        return "SearchRecordResultInfo{" +
                "seqId=" + seqId +
                ", searchId=" + searchId +
                ", searchStatus=" + searchStatus +
                ", searchMatchCount=" + searchMatchCount +
                ", searchMatchRecordList=" + searchMatchRecordList.toString() +
                '}';
    }
}
