/*
 * A name/value pair exposed for JSON; no field uses the type parameter T.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ListItem<T> implements Serializable{

	private static final long serialVersionUID = -2963949463611505903L;

	@Expose
	public String name;
	
	@Expose
	public String value;
}
