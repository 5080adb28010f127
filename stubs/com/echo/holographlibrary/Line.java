package com.echo.holographlibrary;

import java.util.ArrayList;

/**
 * Replacement for the graph library's line, which is not served: the points and colour that a
 * LineGraph draws.
 */
public class Line {
	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public ArrayList<LinePoint> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<LinePoint> points) {
		this.points = points;
	}

	public int getSize() {
		return points.size();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
