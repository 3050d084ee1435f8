/*
 * Common request fields, exposed for JSON and also rendered as a query string.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.net.URLEncoder;

public final class Request implements Serializable {

	private static final long serialVersionUID = 5515321352870895773L;

	@Expose
	public String requestId;

	@Expose
	public String version;

	@Expose
	public String channel;

	@Expose
	public String terminalId;

	@Expose
	public String tm;

	@Expose
	public String hashCode;
	
    /**
     * Each field is URL-encoded with the platform default charset and joined in a fixed order; for
     * example, requestId "a b" becomes requestid=a+b. Every field must be set, since encoding a
     * null String throws.
     */
    public String buildRequestParam() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(String.format("requestid=%s&version=%s&channel=%s&terminalid=%s&tm=%s&hashcode=%s", 
        		URLEncoder.encode(requestId), 
                URLEncoder.encode(version), 
                URLEncoder.encode(channel), 
                URLEncoder.encode(terminalId), 
                URLEncoder.encode(tm),
                URLEncoder.encode(hashCode)));
        
        return sb.toString();
    }
}
