package com.videogo.ezlink.bean;

import java.util.ArrayList;

public class DomainNode {
    public String domain = "";
    /**
     * Stays null until parseFromJSONObj sees an identifierList key; FeatureConfigInfo.toJSONObj
     * needs it non-null.
     */
    public ArrayList<String> identifierList;
}
