/*
 * Base view for the setting controls: it keeps the current size and a back-reference to
 * MainActivity. It calls the createBitmaps hook whenever the size becomes non-zero, and redraw
 * simply invalidates the view. Its default touch handling consumes every event.
 */
package ixvetix.multicolorflash.discolight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyBaseView extends View {

	public int viewHeight = 0;
	public MainActivity mainActivity = null;
	public int viewWidth = 0;

	public MyBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	// called once the view has a usable size
	public void createBitmaps() {}
	public void redraw() {
		invalidate();
	}
	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

	public void setMainActivity(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes are ignored, so subclasses never build zero-sized bitmaps or tables.
		if (w>0 && h>0) {
			this.viewWidth = w;
			this.viewHeight = h;
			createBitmaps();
		}
	}
}
