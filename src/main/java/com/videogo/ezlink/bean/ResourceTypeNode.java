package com.videogo.ezlink.bean;

import java.util.ArrayList;

public class ResourceTypeNode {
    public String resourceType = "";
    /**
     * Stays null until parsed from a domainList key; FeatureConfigInfo.toJSONObj needs it
     * non-null.
     */
    public ArrayList<DomainNode> domainList;
}
