/*
 * Opens, closes or toggles a menu, each with an optional animation flag.
 */
package com.belmemex.paoke.interfaces;

public interface MenuToggleable {
	void open();
	void open(boolean animated);
	void close();
	void close(boolean animated);
	void toggle();
	void toggle(boolean animated);
}
