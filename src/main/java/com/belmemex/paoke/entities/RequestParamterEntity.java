package com.belmemex.paoke.entities;

/**
 * An entity that can be sent as POST fields.
 */
public interface RequestParamterEntity {
	/** alternating key and value entries */
	String[] toParamArray();
}
