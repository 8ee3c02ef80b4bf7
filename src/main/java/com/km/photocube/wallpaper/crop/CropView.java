/*
 * Holds the crop frame as a Rect in bitmap pixels and maps between those and view pixels. The
 * mapping is a scale and offset that fit() recomputes from the current view size before each draw
 * and each touch. setImage seeds the frame, touches move or resize it while clamping it inside the
 * bitmap, and getCroppedImage cuts out exactly that Rect, so its bounds must stay within the
 * bitmap. The down event decides, once per gesture, whether the drag moves or resizes.
 */
package com.km.photocube.wallpaper.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop frame of a fixed aspect, kept in bitmap pixels and
 * inside the bitmap. Dragging inside the frame moves it; dragging its bottom-right corner resizes it.
 */
public class CropView extends View {
	/**
	 * Grab radius around the corner in view pixels; divided by mScale it becomes bitmap pixels.
	 */
	private static final float CORNER = 48;
	private final Paint mPaint = new Paint();
	private final Rect mFrame = new Rect();
	/**
	 * Frame as it was at ACTION_DOWN; each move is measured from it and the down point, so
	 * rounding doesn't add up across moves.
	 */
	private final Rect mStart = new Rect();
	private Bitmap mBitmap;
	private int mAspectX, mAspectY;
	private float mScale, mLeft, mTop, mDownX, mDownY;
	private boolean mResizing;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.YELLOW);
	}

	/** Starts with the largest frame that fits, centred. */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		mBitmap = bitmap;
		mAspectX = aspectX;
		mAspectY = aspectY;
		// Integer maths: a 300 x 200 bitmap at 1:1 gives w 300 and h 300, too tall, so h 200 and w
		// 200, then an offset of 50 puts the frame at x 50..250.
		int w = bitmap.getWidth(), h = w * aspectY / aspectX;
		if (h > bitmap.getHeight()) {
			h = bitmap.getHeight();
			w = h * aspectX / aspectY;
		}
		mFrame.set(0, 0, w, h);
		mFrame.offset((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2);
		invalidate();
	}

	public Bitmap getCroppedImage() {
		return Bitmap.createBitmap(mBitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
	}

	/** Works out where the bitmap stands in the view. */
	private void fit() {
		// The smaller ratio wins so the whole bitmap fits unstretched, and the leftover space is
		// split evenly on both sides.
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mLeft = (getWidth() - mBitmap.getWidth() * mScale) / 2;
		mTop = (getHeight() - mBitmap.getHeight() * mScale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null)
			return;
		fit();
		canvas.translate(mLeft, mTop);
		canvas.scale(mScale, mScale);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		// The canvas is scaled, so dividing by mScale keeps the outline 3 view pixels wide.
		mPaint.setStrokeWidth(3 / mScale);
		canvas.drawRect(mFrame, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null)
			return false;
		fit();
		// the touch in bitmap pixels
		float x = (event.getX() - mLeft) / mScale, y = (event.getY() - mTop) / mScale;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStart.set(mFrame);
			mDownX = x;
			mDownY = y;
			// A down near the bottom-right corner resizes even just outside the frame; any other
			// down must land inside to start a move.
			mResizing = Math.hypot(x - mFrame.right, y - mFrame.bottom) < CORNER / mScale;
			// Returning false drops the gesture, so no moves arrive for it.
			return mResizing || mFrame.contains((int) x, (int) y);
		case MotionEvent.ACTION_MOVE:
			int dx = Math.round(x - mDownX), dy = Math.round(y - mDownY);
			if (mResizing) {
				// Only the horizontal drag sets the size, and the top-left corner stays put. Width
				// is at least mAspectX, so the derived height is at least mAspectY. It is at most
				// the bitmap's width right of the left edge. E.g. frame 50..250 on 300 x 200 with
				// dx -100 gives w 100 and h 100.
				int w = Math.min(Math.max(mStart.width() + dx, mAspectX),
						mBitmap.getWidth() - mStart.left);
				int h = w * mAspectY / mAspectX;
				// If the height runs past the bottom, the height is capped and the width derived
				// back from it.
				if (mStart.top + h > mBitmap.getHeight()) {
					h = mBitmap.getHeight() - mStart.top;
					w = h * mAspectX / mAspectY;
				}
				mFrame.set(mStart.left, mStart.top, mStart.left + w, mStart.top + h);
			} else {
				// A move keeps the size and clamps left and top inside the bitmap: a frame at x
				// 50, 200 wide, dragged by 400 gives min(450, 100), so x 100.
				mFrame.offsetTo(
						Math.max(0, Math.min(mStart.left + dx, mBitmap.getWidth() - mStart.width())),
						Math.max(0, Math.min(mStart.top + dy, mBitmap.getHeight() - mStart.height())));
			}
			invalidate();
			return true;
		// Up and other actions are taken but change nothing; the frame stays where the last move
		// left it.
		default:
			return true;
		}
	}
}
