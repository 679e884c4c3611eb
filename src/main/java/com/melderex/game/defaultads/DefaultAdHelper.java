/*
 * Declares a class with no fields and a no-argument constructor that does nothing.
 */
package com.melderex.game.defaultads;

public class DefaultAdHelper {

	public DefaultAdHelper() {
	}

}
