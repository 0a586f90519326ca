/*
 * Stand-in for the host's UI element model: the bounds of an element on its page.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.elements;

public class Geometry {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public Geometry(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
