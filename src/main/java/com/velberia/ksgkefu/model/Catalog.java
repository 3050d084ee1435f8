/*
 * One message category, stored in table "catalog" and parsed from server JSON. The server id is
 * the primary key with no auto-increment; app_id has no @Expose and is filled in by
 * BoardActivity's LocalDataTask before saving.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "catalog")
public class Catalog implements Serializable {

	private static final long serialVersionUID = -7269257271482148790L;

	@Expose
	@Column(column="name")
	public String name = "";

	@Expose
	@Id
	@NoAutoIncrement
	public int id;

	@Column(column="app_id")
	public String app_id;
	
	public Catalog() {

	}

	public Catalog(String name, int id, String app_id) {
		this.name = name;
		this.id = id;
		this.app_id = app_id;
	}
}
