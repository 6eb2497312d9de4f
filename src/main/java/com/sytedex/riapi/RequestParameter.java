/*
 * Keeps the servlet request passed to httpRequest, together with its "key" parameter captured at
 * that moment.
 */
package com.sytedex.riapi;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class RequestParameter {

    private HttpServletRequest request;
    private String key;

    public void httpRequest(HttpServletRequest request) {
        this.request = request;
        this.key = request.getParameter("key");
    }

    public HttpServletRequest httpRequest() {
        return request;
    }

    public String getKey() {
        return key;
    }

    /**
     * False when the parameter was absent (null) or sent as an empty string.
     */
    public boolean hasKey() {
        return StringUtils.isNotEmpty(key);
    }
}
