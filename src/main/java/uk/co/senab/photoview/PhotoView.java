/*
 * ImageView whose zooming is done by a PhotoViewAttacher created in the constructor.
 * dispatchTouchEvent follows each gesture: a second finger marks the start of a pinch and notifies
 * the OnPageScaleListener once. The end of that gesture reports the attacher's resulting scale.
 * Each image setter makes the attacher recompute for the new image, and detaching from the window
 * cleans the attacher up.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The project's zoomable image view: the photoview library's PhotoViewAttacher does the zooming;
 * this view adds OnPageScaleListener, which tells a pager when a pinch starts and at what scale it
 * ends, so the pager can lock paging while the image is zoomed.
 */
public class PhotoView extends ImageView {

	public interface OnPageScaleListener {
		void onScaleBegin();

		void onScaleEnd(float scale);
	}

	private PhotoViewAttacher mAttacher;
	private OnPageScaleListener mScaleListener;
	private boolean mScaling;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calling super sets MATRIX directly, so the image is drawn through a matrix instead of
		// being fitted by the view.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnScaleListener(OnPageScaleListener listener) {
		mScaleListener = listener;
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// mScaling stops repeat notices: a third finger during a pinch does not call onScaleBegin
		// again.
		if (action == MotionEvent.ACTION_POINTER_DOWN && !mScaling) {
			mScaling = true;
			if (mScaleListener != null) {
				mScaleListener.onScaleBegin();
			}
		}
		// The event is dispatched before the end check, so getScale reads the scale after the
		// final movement has been applied.
		boolean handled = super.dispatchTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScaling) {
			mScaling = false;
			if (mScaleListener != null) {
				mScaleListener.onScaleEnd(mAttacher.getScale());
			}
		}
		return handled;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The null check is needed because the ImageView constructor can call these setters, for a
		// src attribute, before mAttacher is assigned.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttacher.cleanup();
		super.onDetachedFromWindow();
	}
}
