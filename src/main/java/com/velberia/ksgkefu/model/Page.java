/*
 * One page of a listing: the page number, page size, total count and the records of type T, all
 * exposed for JSON.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {
	
	private static final long serialVersionUID = 5900718056520823082L;

	@Expose
	public Integer page;
	
	@Expose
	public Integer size;
	
	@Expose
	public Integer total;
	
	@Expose
	public List<T> records;
}
