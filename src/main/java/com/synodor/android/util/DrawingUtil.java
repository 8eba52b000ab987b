/*
 * Builds small triangle shapes. getEquilateralTriangle makes a three-point Path from an anchor, a
 * size and a direction, and getChatBubbleHead fills an east-facing one into a square bitmap in the
 * others' message colour.
 */
package com.synodor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.synodor.android.R;

public class DrawingUtil {
	
	/**
	 * The anchor is the top-right corner. With diameter 20 the points are (20,0), (20,20) and
	 * (0,10), a left-pointing triangle spanning the bitmap; FILL closes the open path when
	 * painting.
	 */
	public static Bitmap getChatBubbleHead(int diameter, Context context) {
		Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(R.color.chat_window_others_msg_bg));
		canvas.drawPath(DrawingUtil.getEquilateralTriangle(new Point(diameter, 0), diameter, Direction.EAST), paint);
		return bitmap;
	}
	
	public static Bitmap getChatBubbleHead(Context context) {
		return getChatBubbleHead(context.getResources().getDimensionPixelSize(R.dimen.chat_window_bubble_head_size), context);
	}
	
    public enum Direction {NORTH, SOUTH, EAST, WEST};

	/**
	 * The anchor is point A, and size/2 uses integer division, so size 5 offsets the tip by 2. A
	 * null direction leaves the points null, and moveTo then throws NullPointerException.
	 */
	public static Path getEquilateralTriangle(Point anchorPoint, int size, Direction direction) {
		Point pointA = null, pointB = null, pointC = null;
		if (direction == Direction.NORTH) {
			pointA = anchorPoint;
			pointB = new Point(anchorPoint.x + size, anchorPoint.y);
			pointC = new Point (anchorPoint.x + (size/2), anchorPoint.y - size);
		} else if (direction == Direction.SOUTH) {
			pointA = anchorPoint;
			pointB = new Point(anchorPoint.x + size, anchorPoint.y);
			pointC = new Point (anchorPoint.x + (size/2), anchorPoint.y + size);
		} else if (direction == Direction.EAST) {
			pointA = anchorPoint;
			pointB = new Point(anchorPoint.x, anchorPoint.y + size);
			pointC = new Point (anchorPoint.x - size, anchorPoint.y + (size/2));
		} else if (direction == Direction.WEST) {
			pointA = anchorPoint;
			pointB = new Point(anchorPoint.x, anchorPoint.y + size);
			pointC = new Point (anchorPoint.x + size, anchorPoint.y + (size/2));
		}	
		
		Path path = new Path();
		
		path.moveTo(pointA.x, pointA.y); // Start drawing from point A

		path.lineTo(pointB.x, pointB.y);

        path.lineTo(pointC.x, pointC.y);

		return path;
	}

}
