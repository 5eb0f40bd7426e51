/*
 * Draws a horizontal slider that picks one of the fixed values in valueSteps, with a band of
 * colored diagonal stripes as its track and a movable selector on top. createBitmaps renders the
 * band and the selector once into cached bitmaps the size of the view, and onDraw only copies
 * them, placing the selector at the x from getSelectLine. Touches turn x into a value through
 * valueAt and setSelectValue, which repaints only the selector bitmap and calls redraw when the
 * value changes. onDraw uses both bitmaps without a null check, so createBitmaps must have run
 * first.
 */
package ixvetix.multicolorflash.discolight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GradationView extends MyBaseView {
	// Variables for repeatedly used Bitmaps
	public Bitmap gradientBitmap;
	public Bitmap selectBitmap;
	public Canvas gradientCanvas;
	public Canvas selectCanvas;
	// Variables for the layout
	public int selectWidth = 16; // Rounded to an even number of pixels in the constructor
	public int backgroundColor = Color.rgb(255, 255, 255); // For off areas
	public int markerSize = 3;
	public int margin = (selectWidth)/2+2; // margin on each side so the selector fits at the ends
	public int verticalMargin = 5;
	// Global variables for selection
	public int selectedValue = 0; // The currently selected value
	public int[] valueSteps;
	public GradationView(Context context, AttributeSet attrs) {
	super(context, attrs);
	
    final float scale = getResources().getDisplayMetrics().density;
    // Converts 16 dp to pixels plus 2, and the next line floors that to an even width: density 1.5
    // gives (int)26.0 = 26, density 1 gives 18.
    int selectWidthDp = (int) (selectWidth * scale + 0.5f + 1.5f);
    selectWidth = 2*(selectWidthDp/2);
    // Recomputed because the field initializer used the unscaled width of 16.
    margin = (selectWidth)/2+2;
    verticalMargin = (int) (5 * scale + 0.5f);
    markerSize = (int) (3 * scale + 0.5f);
	
		// The table has 37 entries, symmetric around zero. The seven zeros at indices 15 to 21
		// form a wide center zone where every position selects 0.
		valueSteps = new int[]{ -1800, -1080, -720, -360, -270, -180, -120, -90, -75, -60, -45, -30, -16, -10, -6, 0, 0, 0, 0, 0, 0, 0, 6, 10, 16, 30, 45, 60, 75, 90, 120, 180, 270, 360, 720, 1080, 1800 };		
	};
	
	public int valueAt(int x) {
		// Adds half a step width so the next division rounds to the nearest step. With viewWidth
		// 400 and margin 11, the inner width is 378 and half a step is 5, so x = 200 gives 194,
		// then 36*194/378 = 18, which is 0.
		int valueIndex = (viewWidth-margin*2)/(valueSteps.length-1)/2+x-(margin);
		valueIndex = (valueSteps.length-1)*valueIndex/(viewWidth-margin*2);
		
		// Touches past either margin clamp to the end values -1800 and 1800.
		if (valueIndex < 0) {
			valueIndex = 0;
		}
		if (valueIndex>=valueSteps.length) {
			valueIndex = valueSteps.length - 1;
		}
		
		return valueSteps[valueIndex];
	};
	
	@Override
	public void createBitmaps() {
		// Prepare the two bitmaps that will be used during the repeated draw calls
		// Gradient
		if (gradientBitmap != null) {
			// Frees the old pixel memory before a bitmap of the new size replaces it.
			gradientBitmap.recycle();
			gradientBitmap = null;
		}
		gradientBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		gradientCanvas = new Canvas(gradientBitmap);
		drawGradient();
		// Selector
		if (selectBitmap != null) {
			selectBitmap.recycle();
			selectBitmap = null;
		}
		selectBitmap = Bitmap.createBitmap(selectWidth, viewHeight, Bitmap.Config.ARGB_8888);
		selectCanvas = new Canvas(selectBitmap);
		drawSelector();
		// Draw the view
		redraw();
	}
	
	public void drawGradient() {
		int red = Color.rgb(255, 64, 64);
		int yellow = Color.rgb(255, 255, 64);
		int green = Color.rgb(64, 255, 64);
		int cyan = Color.rgb(64, 255, 255);
		int blue = Color.rgb(64, 64, 255);
		int purple = Color.rgb(255, 64, 255);

		// Intervals and colors pair by index, 35 of each. The intervals sum to 678, and the 140 in
		// the middle is the backgroundColor band that marks off. The bands narrow toward both
		// ends.
		int[] hardSpectralIntervals = new int[] { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 22, 26, 32, 40, 140, 40, 32, 26, 22, 20, 18, 16, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5 };
		int[] hardSpectralColors = new int[] { blue, cyan, green, yellow, red, purple, blue, cyan, green, yellow, red, purple, blue, cyan, green, yellow, red, backgroundColor, red, yellow, green, cyan, blue, purple, red, yellow, green, cyan, blue, purple, red, yellow, green, cyan, blue };

		if (gradientBitmap == null) {
			return;
		}
		
		// scale the intervals
		int totalLength = 0;
		for (int i : hardSpectralIntervals) {
			totalLength += i;
		}
		// The length is viewHeight+viewWidth because each row below reads temp[j+i], which stays
		// under this length.
		int[] temp = new int[viewHeight+viewWidth]; 
		int iterator = 0; int scaledLength = hardSpectralIntervals[0];
		double scaledPosition = (double) scaledLength / (double) totalLength * (double) (temp.length);
		int scaledColor = hardSpectralColors[0];
		// Walks bands proportionally: with a length of 500, the first band ends at 5/678*500 ≈
		// 3.69, so indices 0 to 3 are blue and index 4 moves on to cyan.
		for (int i=0; i<temp.length; i++) {
			if (i >= scaledPosition) {
				iterator += 1;
				scaledLength = hardSpectralIntervals[iterator];
				scaledPosition = scaledPosition + (double) scaledLength / (double) totalLength * (double) (temp.length);
				scaledColor = hardSpectralColors[iterator];
			}
			temp[i] = scaledColor;
		}
		// Draw the color gradient onto the bitmap
		int[] allPixels = new int[viewWidth*viewHeight];
		gradientBitmap.getPixels(allPixels,  0, viewWidth, 0, 0, viewWidth, viewHeight);
		// Offsetting each row by one slants the stripes diagonally. Rows inside verticalMargin
		// keep the pixels read from the bitmap.
		for (int i=verticalMargin; i<viewHeight-verticalMargin; i++) {
			for (int j=0; j<viewWidth; j++) {
				allPixels[i*viewWidth+j] = temp[j+i];
			}
		}
		gradientBitmap.setPixels(allPixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
		
		// Draw the positioning element
		// Draw a selection box
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// Outer box
		gradientCanvas.drawRect(0+1, 0+verticalMargin+1, viewWidth-1-1, viewHeight-verticalMargin-1-1, paint);
		paint.setColor(Color.BLACK);
		gradientCanvas.drawRect(0, 0+verticalMargin, viewWidth-1, viewHeight-verticalMargin-1, paint);
		// Draw a square marker in the center
		Path triangle = new Path();
		// Closes a square of half-size markerSize around the view center, which is the 0 position.
		triangle.moveTo(viewWidth/2-markerSize, viewHeight/2-markerSize);
		triangle.lineTo(viewWidth/2+markerSize, viewHeight/2-markerSize);
		triangle.lineTo(viewWidth/2+markerSize, viewHeight/2+markerSize);
		triangle.lineTo(viewWidth/2-markerSize, viewHeight/2+markerSize);
		triangle.lineTo(viewWidth/2-markerSize, viewHeight/2-markerSize);
		gradientCanvas.drawPath(triangle, paint);

		return;		
	}
	
	public void drawSelector() {
		// The Canvas and the Bitmap should already been initiated
		if (selectBitmap == null) {
			return;
		}
		
		int[] colors = new int[6];
		colors[0] = Color.rgb(255, 64, 64);
		colors[1] = Color.rgb(255, 255, 64);
		colors[2] = Color.rgb(64, 255, 64);
		colors[3] = Color.rgb(64, 255, 255);
		colors[4] = Color.rgb(64, 64, 255);
		colors[5] = Color.rgb(255, 64, 255);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		// Selector background
		selectCanvas.drawRect(0+1, 0+1, selectWidth-1-1, viewHeight-1-1, paint);
		// Color blocks
		if (selectedValue != 0) {
			for (int i=0; i<colors.length; i=i+1) {
				paint.setColor(colors[i]);
				selectCanvas.drawRect(selectWidth*1/3, viewHeight*(i)/colors.length, selectWidth*2/3, viewHeight*(i+1)/colors.length, paint);
			}
		}
		// Outer box
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		selectCanvas.drawRect(0+1, 0+1, selectWidth-1-1, viewHeight-1-1, paint);
		selectCanvas.drawRect(0+2, 0+2, selectWidth-1-2, viewHeight-1-2, paint);
		paint.setColor(Color.BLACK);
		selectCanvas.drawRect(0, 0, selectWidth-1, viewHeight-1, paint);
		return;
	}
	
	public int getSelectLine() {
		// returns the x position of the selection line;
		int iteratingIndex = 0;
		// Finds the first step not below selectedValue: 45 stops at index 26, which gives 11 +
		// 378*26/36 - 1 = 283 for the sizes above. Values not in the table snap to the next larger
		// step.
		while (iteratingIndex < valueSteps.length && valueSteps[iteratingIndex] < selectedValue) {
			iteratingIndex += 1;
		}
		if (iteratingIndex >= valueSteps.length) {
			iteratingIndex = valueSteps.length-1;
		}
		// Any zero index moves to the center index 18, so 0 always sits under the center marker.
		if (valueSteps[iteratingIndex] == 0) {
			iteratingIndex = (valueSteps.length-1)/2;
		}
		return margin+(viewWidth-margin*2)*iteratingIndex/(valueSteps.length-1)-1;
	}

	public int getSelectValue() {
		return selectedValue;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// Nothing is drawn while the activity reports its controls as hidden.
		if (mainActivity.isControlsHidden()) {
			return;
		}
		// draw the gradient and the selector
		canvas.drawBitmap(gradientBitmap, 0, 0, null);
		// Centers the selector bitmap on the select line.
		canvas.drawBitmap(selectBitmap, getSelectLine()-selectWidth/2+1, 0, null);
		return;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x= (int) event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				setSelectValue(valueAt(x));
				break;
		}
		// Consuming every event, including ACTION_DOWN, keeps the later MOVE and UP events coming
		// here for dragging.
		return true;
	}
	
	public void setSelectValue(int newValue) {
		// Skips repainting on MOVE events that stay within the same step.
		if (!(selectedValue == newValue)) {
			selectedValue = newValue;
			drawSelector();
			// No need to redraw gradient, it's only the selector position that needs to be changed
			redraw();			
		}
	}


}
