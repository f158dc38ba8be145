/*
 * One domain name with its identifiers, nested inside a resource-type node.
 */
package com.videogo.ezlink.bean;

import java.util.ArrayList;

public class DomainNode {
    public String domain = "";
    public ArrayList<String> identifierList = new ArrayList<>();
}
