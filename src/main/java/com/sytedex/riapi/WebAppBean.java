/*
 * Carries a web app's id, version and context path, which JAXB serializes straight from the
 * fields, and copies them into a map keyed by field name.
 */
package com.sytedex.riapi;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "webApp")
@XmlAccessorType(XmlAccessType.FIELD)
public class WebAppBean {

    private String appId;
    private String version;
    private String contextPath;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * Builds a new map on each call; unset fields still appear, with null values, because HashMap
     * accepts nulls.
     */
    public Map<String, String> valuesMap() {
        Map<String, String> values = new HashMap<String, String>();
        values.put("appId", appId);
        values.put("version", version);
        values.put("contextPath", contextPath);
        return values;
    }
}
