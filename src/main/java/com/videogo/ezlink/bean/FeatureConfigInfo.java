/*
 * Converts a device's feature configuration to and from org.json objects. The configuration is a
 * tree of resource types, each holding domains, each holding identifier strings, kept in
 * ResourceTypeNode and DomainNode. toJSONObj walks the tree into nested arrays under the same key
 * names that parseFromJSONObj reads back, and toString prints that JSON. Parsing fills this
 * instance in place and returns it, so it can be chained after a constructor call.
 */
package com.videogo.ezlink.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureConfigInfo {
    public String deviceSerial = ""; //设备序列号
    public String featureVersion = "";
    /**
     * Kept under this exact key name in both toJSONObj and parseFromJSONObj; renaming it in one
     * method only breaks the round trip.
     */
    public String capcities = "";
    public ArrayList<ResourceTypeNode> resourceNodeList = new ArrayList<>();

    /**
     * Builds {deviceSerial, featureVersion, capcities, resourceNodeList}, where each resource node
     * becomes {resourceType, domainList} and each domain {domain, identifierList}. Example: one
     * node "a" with domain "d" and identifiers x and y gives resourceNodeList
     * [{"resourceType":"a","domainList":[{"domain":"d","identifierList":["x","y"]}]}]. A
     * JSONException is printed and the partly filled object is still returned.
     */
    public JSONObject toJSONObj() {
        JSONObject tmp = new JSONObject();
        try {
            JSONArray arrResourceNode = new JSONArray();

            for (int i = 0; i < resourceNodeList.size(); i++) {
                JSONObject resourceNodeObj = new JSONObject();

                JSONArray arrDomainList = new JSONArray();

                for (int k = 0; k < resourceNodeList.get(i).domainList.size(); k++) {
                    JSONObject domainObj = new JSONObject();
                    DomainNode domainNodeItem = resourceNodeList.get(i).domainList.get(k);

                    JSONArray arrIdentifierList = new JSONArray();

                    for (int j = 0; j < domainNodeItem.identifierList.size(); j++) {
                        arrIdentifierList.put(domainNodeItem.identifierList.get(j));
                    }

                    domainObj.put("domain", domainNodeItem.domain);
                    domainObj.put("identifierList", arrIdentifierList);

                    arrDomainList.put(domainObj);
                }

                resourceNodeObj.put("resourceType", resourceNodeList.get(i).resourceType);
                resourceNodeObj.put("domainList", arrDomainList);

                arrResourceNode.put(resourceNodeObj);
            }

            tmp.put("deviceSerial", deviceSerial);
            tmp.put("featureVersion", featureVersion);
            tmp.put("capcities", capcities);
            tmp.put("resourceNodeList", arrResourceNode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Reads each key only when present, so absent keys leave current values in place. A
     * JSONException, such as an element of resourceNodeList that is not an object, is printed and
     * stops parsing at that point: fields and nodes handled before it keep their new values, later
     * ones keep their old ones.
     */
    public FeatureConfigInfo parseFromJSONObj(JSONObject obj) {
        try {
            if (obj.has("deviceSerial")) {
                deviceSerial = obj.getString("deviceSerial");
            }

            if (obj.has("featureVersion")) {
                featureVersion = obj.getString("featureVersion");
            }

            if (obj.has("capcities")) {
                capcities = obj.getString("capcities");
            }

            // Without this key, resourceNodeList keeps its previous value.
            if (obj.has("resourceNodeList")) {
                // The list is replaced, not appended to, before the loop, so a failure partway
                // leaves it holding only the nodes completed so far; the node being parsed is
                // dropped because it is added to the list last.
                ResourceTypeNode tmpItem;
                resourceNodeList = new ArrayList<ResourceTypeNode>();
                JSONArray arr = obj.getJSONArray("resourceNodeList");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject tmpObj = arr.getJSONObject(i);

                    tmpItem = new ResourceTypeNode();

                    if (tmpObj.has("resourceType")) {
                        tmpItem.resourceType = tmpObj.getString("resourceType");
                    }

                    // Without this key, this node's domainList stays empty.
                    if (tmpObj.has("domainList")) {
                        tmpItem.domainList = new ArrayList<DomainNode>();
                        JSONArray domainList = tmpObj.getJSONArray("domainList");

                        for (int j = 0; j < domainList.length(); j++) {
                            JSONObject tmpDomainObj = domainList.getJSONObject(j);

                            DomainNode tmpDomainItem = new DomainNode();

                            if (tmpDomainObj.has("domain")) {
                                tmpDomainItem.domain = tmpDomainObj.getString("domain");
                            }

                            // Likewise a domain without identifierList keeps the empty list from
                            // DomainNode's initializer.
                            if (tmpDomainObj.has("identifierList")) {
                                tmpDomainItem.identifierList = new ArrayList<String>();
                                JSONArray identifierList = tmpDomainObj.getJSONArray("identifierList");

                                for (int k = 0; k < identifierList.length(); k++) {
                                    tmpDomainItem.identifierList.add(identifierList.getString(k));
                                }
                            }

                            tmpItem.domainList.add(tmpDomainItem);
                        }
                    }

                    resourceNodeList.add(tmpItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Prints the same JSON that toJSONObj builds, so the whole nested tree appears in the text.
     */
    @Override
    public String toString() {
        return toJSONObj().toString();
    }
}
