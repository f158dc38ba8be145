/*
 * A resource type and its domains, as listed in a feature configuration.
 */
package com.videogo.ezlink.bean;

import java.util.ArrayList;

public class ResourceTypeNode {
    public String resourceType = "";
    public ArrayList<DomainNode> domainList = new ArrayList<>();
}
