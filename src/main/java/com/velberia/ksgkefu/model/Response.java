/*
 * Server reply envelope carrying a status code, a message and a payload of type T. code starts at
 * -1, so a reply that is never filled in fails the code == 0 success test that BoardActivity uses.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public final class Response<T> implements Serializable {
	
	private static final long serialVersionUID = -8326022812442946184L;

	@Expose
	public String requestId = "";
	
	@Expose
	public Integer code = -1;
	
	@Expose
	public String msg = "";
	
	@Expose
	public T data = null;
	
	@Expose
	public String success = "";
	
    public Response() {
    }
    
    public Response(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
