package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Replacement for the graph library's line graph, which is not served: a view that scales all
 * points of its lines into its bounds, draws each line, and fills under the chosen one.
 */
public class LineGraph extends View {
	private final ArrayList<Line> lines = new ArrayList<Line>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lineToFill = -1;

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(4);
	}

	public void addLine(Line line) {
		lines.add(line);
		postInvalidate();
	}

	public void removeAllLines() {
		lines.clear();
		postInvalidate();
	}

	public void setLineToFill(int index) {
		lineToFill = index;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
		for (Line line : lines) {
			for (LinePoint p : line.getPoints()) {
				minX = Math.min(minX, p.getX());
				maxX = Math.max(maxX, p.getX());
				minY = Math.min(minY, p.getY());
				maxY = Math.max(maxY, p.getY());
			}
		}
		float rangeX = Math.max(maxX - minX, 1);
		float rangeY = Math.max(maxY - minY, 1);
		for (int i = 0; i < lines.size(); i++) {
			ArrayList<LinePoint> points = lines.get(i).getPoints();
			if (points.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (LinePoint p : points) {
				float x = (p.getX() - minX) / rangeX * getWidth();
				float y = getHeight() - (p.getY() - minY) / rangeY * getHeight();
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setColor(lines.get(i).getColor());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			if (i == lineToFill) {
				path.lineTo((points.get(points.size() - 1).getX() - minX) / rangeX * getWidth(), getHeight());
				path.lineTo((points.get(0).getX() - minX) / rangeX * getWidth(), getHeight());
				path.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(80);
				canvas.drawPath(path, paint);
			}
		}
	}
}
