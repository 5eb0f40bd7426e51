/*
 * Paints a dark grey box with the lock_setting label centred in it, but only while mainActivity
 * reports the controls as shown. A touch down calls setSettingEnabled(false).
 */
package ixvetix.multicolorflash.discolight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ixvetix.multicolorflash.R;

/**
 * Lock button: while the controls show it draws a plain labelled box, and a touch turns the
 * settings off.
 */
public class NoSettingView extends MyBaseView {

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NoSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas != null && !mainActivity.isControlsHidden()) {
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
			paint.setColor(Color.WHITE);
			// The baseline sits half a text height below the middle, less 2 px. For example, a 100
			// px view at density 2 gets text size 28 and a baseline at 62.
			canvas.drawText(getResources().getString(R.string.lock_setting), viewWidth / 2f,
					(viewHeight + paint.getTextSize()) / 2f - 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mainActivity.setSettingEnabled(false);
		}
		// Returns true for every action, so the whole gesture keeps coming to this view.
		return true;
	}
}
