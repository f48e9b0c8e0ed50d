/*
 * A named place with its own id and its parent region's id. toString returns only the name, so a
 * list that draws items through toString, such as Android's ArrayAdapter, shows the bare name.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

/**
 * A city (or province) by id, name and the id of the region it belongs to; -1 where unknown.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int parent;

	public City(int id, String name, int parent) {
		this.id = id;
		this.name = name;
		this.parent = parent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		// Returns null when the constructor was given a null name.
		return name;
	}
}
