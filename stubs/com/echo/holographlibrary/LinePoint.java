package com.echo.holographlibrary;

/**
 * Replacement for the graph library's point, which is not served: one x/y value of a Line.
 */
public class LinePoint {
	private float x;
	private float y;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
