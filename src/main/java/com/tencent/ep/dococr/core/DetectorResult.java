/*
 * Holds what a native detector call returns: a return code, an output bitmap and, when given eight
 * coordinates, the four corners of a found quadrilateral. The corner array is clamped to
 * non-negative values and dropped when all corners sit at the origin. Otherwise it is reordered
 * with PointOrder so the list starts with the two vertically-first points and ends with the other
 * two in reverse horizontal order.
 */
package com.tencent.ep.dococr.core;

import android.graphics.Bitmap;
import android.graphics.Point;

import geometry.PointOrder;

import java.util.ArrayList;

public class DetectorResult {
    private final static String TAG = "DetectorResult";
	private int mRetCode;
	private Bitmap mResult;
	private ArrayList<Point> targetRectPoint ;

	public DetectorResult(int ret, Bitmap img) {
		mRetCode = ret;
		mResult = img;
	}

	/**
	 * The points list stays null when point is null, is not exactly eight ints long, or is all
	 * zeros after clamping.
	 */
	public DetectorResult(int ret, Bitmap img, int[] point, int rect_size) {
		mRetCode = ret;
		mResult = img;
		setTargetRectPoint(point);
	}


	public boolean isResultValid() {
		return  mRetCode == 0
				&& mResult != null
				&& mResult.getHeight() > 0
				&& mResult.getWidth() > 0; 
	}

	public int getRetCode() {
		return mRetCode;
	}

	public Bitmap getResult() {
		return mResult;
	}

	public ArrayList<Point> getTargetRectPointList() {
		return targetRectPoint;		
	}

	private void setTargetRectPoint(int[] source) {

		if (source == null || source.length != 8) {
			return;
		}

		targetRectPoint = new ArrayList<>();

		// Negative coordinates are clamped, so a corner given as (-3, 5) becomes (0, 5).
		Point leftTop = new Point(Math.max(0, source[0]), Math.max(0, source[1]));
		Point rightTop = new Point(Math.max(0, source[2]), Math.max(0, source[3]));
		Point rightBottom = new Point(Math.max(0, source[4]), Math.max(0, source[5]));
		Point leftBottom = new Point(Math.max(0, source[6]), Math.max(0, source[7]));

		// All corners at the origin means no rectangle was found
		if (leftTop.x == 0 && leftTop.y == 0
				&& rightTop.x == 0 && rightTop.y == 0
				&& rightBottom.x == 0 && rightBottom.y == 0
				&& leftBottom.x == 0 && leftBottom.y == 0) {
			targetRectPoint = null;
			return;
		}

		ArrayList<Point> points = new ArrayList<>();
		points.add(leftTop);
		points.add(rightTop);
		points.add(rightBottom);
		points.add(leftBottom);

		ArrayList<Point> vPoints = PointOrder.orderVertically(points);
		ArrayList<Point> sortFront = new ArrayList<>();
		sortFront.add(vPoints.get(0));
		sortFront.add(vPoints.get(1));


		ArrayList<Point> sortTail = new ArrayList<>();
		sortTail.add(vPoints.get(2));
		sortTail.add(vPoints.get(3));

		ArrayList<Point> resultFront = PointOrder.orderHorizontally(sortFront);
		ArrayList<Point> resultTail = PointOrder.orderHorizontally(sortTail);
		targetRectPoint.add(resultFront.get(0));
		targetRectPoint.add(resultFront.get(1));
		// The tail pair is added in reverse, so the list walks front[0], front[1], tail[1],
		// tail[0] around the shape.
		targetRectPoint.add(resultTail.get(1));
		targetRectPoint.add(resultTail.get(0));
	}
}
