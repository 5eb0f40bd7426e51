/*
 * Draws a horizontal brightness slider: a per-column table of colors and percentage values is
 * built from the view width, painted into a gradient bitmap, and a small indicator bitmap marks
 * the selected column. Touches, setSelect and setSelectValue move the selection, and
 * getSelectValue reads the percentage back. A value requested before the view has a size is held
 * until createBitmaps builds the tables. The drawing helpers and value lookups guard against the
 * tables or bitmaps not existing yet.
 */
package ixvetix.multicolorflash.discolight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LightView extends MyBaseView
{
    /**
     * These four sizes are pixel defaults that the constructor replaces with density-scaled
     * values; edgeInset is the number of columns kept at each end, so the half-width indicator
     * never crosses the view's edges.
     */
    public int indicatorWidth = 16;
    /**
     * Only the red channel of this mid gray shapes the value curve, because lineValues are derived
     * from each column's red level.
     */
    public int baseColor = Color.rgb(128,128,128);
    public int edgeInset = indicatorWidth / 2 + 2;
    public int gradientMargin = 5;

    /**
     * Each bitmap is drawn through its own Canvas; both are recreated in createBitmaps, the
     * gradient once per size and the indicator again whenever the selection changes.
     */
    public Bitmap gradientBitmap;
    public Bitmap indicatorBitmap;
    public Canvas gradientCanvas;
    public Canvas indicatorCanvas;

    /**
     * One entry per pixel column, null until the first createBitmaps; values run from 5 to 100
     * and, with the gray base, never decrease from left to right, which the search in
     * setSelectValue relies on.
     */
    public int[] lineColors = null;
    public int[] lineValues = null;
    public int selectIndex = 0;
    public int pendingValue = 0;
    public boolean hasPendingValue = false;

    /**
     * Falls back to white when there is no table yet or the index lies outside it.
     */
    private int getSelectColor()
    {
    	int color = Color.WHITE;
    	if (lineColors != null && 0 <= selectIndex && lineColors.length > selectIndex) {
    		color = lineColors[selectIndex];
    	}
        return color;
    }


    public LightView(Context context, AttributeSet attr){
        super(context, attr);

        float density = getResources().getDisplayMetrics().density;
        // Rounds 16 dp to pixels, adds one and forces an even width: density 1 gives
        // (int)(18.0)/2*2 = 18, density 1.33 gives (int)23.28 = 23, then 22.
        indicatorWidth =  (int)(16 * density +.5f +1.5f)/2*2;
        edgeInset = indicatorWidth / 2 + 2;
        gradientMargin = (int)(5 * density +.5f);
    }

    @Override
    public void createBitmaps() {

        // Both tables hold one entry per pixel column and are rebuilt on every size change; the
        // selection is moved back inside them below.
        lineColors = new int[viewWidth];
        lineValues = new int[viewWidth];

        if (gradientBitmap != null) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }
        gradientBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        gradientCanvas = new Canvas(gradientBitmap);
        drawGradient();

        if (indicatorBitmap != null) {
            indicatorBitmap.recycle();
            indicatorBitmap = null;
        }
        indicatorBitmap = Bitmap.createBitmap(indicatorWidth, viewHeight, Bitmap.Config.ARGB_8888);
        indicatorCanvas = new Canvas(indicatorBitmap);

        // Index 0 counts as never set, so a fresh view starts on the brightest column; a saved
        // selection of exactly 0 is also replaced, and one beyond the new last column moves onto it.
        if (selectIndex == 0 || selectIndex > viewWidth - edgeInset - 1) {
        	selectIndex = viewWidth - edgeInset - 1;
        }

        drawIndicator();

        // The pending value is applied after the clamp above, so a requested percentage wins over
        // any restored column index.
        if (hasPendingValue) {
            setSelectValue(pendingValue);
        }

        redraw();
    }

    public void drawGradient() {

        if (gradientBitmap == null) { return; }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        
        final int baseR = Color.red(baseColor);
        final int baseG = Color.green(baseColor);
        final int baseB = Color.blue(baseColor);

        // left edge: black, lowest value
        for (int i=0; i<edgeInset; i++) {
            lineColors[i]= Color.rgb(0,0,0);
            lineValues[i] = 5;
        }
        // first half: black towards the inverted base color
        int capSize0 = viewWidth/2 - edgeInset;
        for (int i=edgeInset; i<viewWidth/2; i++) {
            int deg = i - edgeInset;
            int r = (255-baseR) * deg / capSize0;
            int g = (255-baseG) * deg / capSize0;
            int b = (255-baseB) * deg / capSize0;
            lineColors[i] = Color.rgb(r, g, b);
            lineValues[i] = 5 + 95 * r / 255;
        }
        // second half: towards white
        int capSize1 = (viewWidth - edgeInset-1) - capSize0;
        for (int i=viewWidth/2; i<viewWidth - edgeInset-1; i++) {
            int deg = (viewWidth - edgeInset - 1) - capSize0 - (i - viewWidth/2);
            int r = 255 - baseR * deg / capSize1;
            int g = 255 - baseG * deg / capSize1;
            int b = 255 - baseB *deg / capSize1;
            lineColors[i] = Color.rgb(r, g, b);
            lineValues[i] = 5 + 95 * r / 255;
        }
        // right edge: white, full value
        for (int i=viewWidth - edgeInset - 1; i<viewWidth; i++) {
            lineColors[i] = Color.rgb(255,255,255);
            lineValues[i] = 100;
        }

        // The pixels are read out, rewritten in one pass and written back in one call; rows inside
        // gradientMargin at top and bottom keep whatever the bitmap already held.
        int pxArray[] = new int[viewWidth * viewHeight];
        gradientBitmap.getPixels(pxArray, 0, viewWidth, 0, 0, viewWidth, viewHeight);

        for (int x = 0; x < viewWidth; x++)  {
            // Both shades scale with the column's red level, so the bar itself also brightens from
            // left to right.
            int bright = 127 * Color.red(lineColors[x])/255;

            final int cGray = Color.rgb(bright, bright, bright);
            final int cWhite = Color.rgb(bright+128, bright+128, bright+128);


            // vertical bar whose filled height follows the line's red level
            for (int y = gradientMargin; y < viewHeight-gradientMargin; y++) {

                // Compares the row's height in per mille with the red level in per mille; rows are
                // stored flipped at viewHeight-y-1, so the filled part grows up from the bottom
                // edge.
                int bar = (y-gradientMargin)*1000 / (viewHeight-gradientMargin-gradientMargin);
                int progBar =  Color.red(lineColors[x]) * 1000 / 255;

                if (bar < progBar) {
                    pxArray[(viewHeight-y-1) * viewWidth + x] = cWhite;
                } else {
                    pxArray[(viewHeight-y-1) * viewWidth + x] = cGray;
                }
            }
        }
        gradientBitmap.setPixels(pxArray, 0, viewWidth, 0, 0, viewWidth, viewHeight);

        paint.setColor(Color.WHITE);

        // The white frame is drawn one pixel inside the black frame, giving a two-tone border
        // around the bar area.
        gradientCanvas.drawRect(0+1, gradientMargin+1, viewWidth-1-1, viewHeight-gradientMargin-1-1, paint);

        paint.setColor(Color.BLACK);
        gradientCanvas.drawRect(0, gradientMargin, viewWidth-1, viewHeight-gradientMargin-1, paint);
    }

    public void drawIndicator() {
        if (indicatorBitmap == null) {return;}

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getSelectColor());
        // The fill covers everything inside the borders, so the old color never needs clearing
        // before a redraw.
        indicatorCanvas.drawRect(1, 1, indicatorWidth-1-1, viewHeight-1-1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        indicatorCanvas.drawRect(1, 1, indicatorWidth-1-1, viewHeight-1-1, paint);
        indicatorCanvas.drawRect(2, 2, indicatorWidth-1-2, viewHeight-1-2, paint);

        paint.setColor(Color.BLACK);
        indicatorCanvas.drawRect(0, 0, indicatorWidth-1, viewHeight-1, paint);
    }



    public int getSelect() {
    	return(selectIndex);
    }

    public int getSelectValue() {
    	// Returns full brightness while no table exists, so readers see 100 until the first
    	// layout.
    	if (lineValues != null && 0 <= selectIndex && lineValues.length > selectIndex) {
	        return (lineValues[selectIndex]);
    	}
        return(100);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // mainActivity must be set before the first draw; while the controls are hidden nothing is
        // painted.
        if (canvas!=null && !mainActivity.isControlsHidden()) {
            canvas.drawBitmap(gradientBitmap, 0f, 0f, null);
            // Centers the indicator on the selected column: with width 18 and index 10 it is drawn
            // from x = 10 - 9 + 1 = 2.
            canvas.drawBitmap(indicatorBitmap, (float)(selectIndex - indicatorWidth / 2 + 1), 0.0F, null);
	    }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int)event.getX();
        int y = (int)event.getY();

        // Clamps to the selectable range from edgeInset-1 to viewWidth-edgeInset-1; with width 200
        // and inset 11 that is columns 10 to 188.
        if (x < edgeInset -1) { 
        	x = edgeInset -1; 
        } else if (x >= viewWidth - edgeInset) {
        	x = viewWidth - edgeInset-1;
        }

        if (y < 0 || y >= viewHeight) { 
        }

        // Down, move and up all select, so a drag tracks the finger; returning true keeps the
        // whole gesture in this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                setSelect(x);
        }
        return(true);
    }

    public void setSelect(int index) {
    	// An unchanged index neither redraws the indicator nor invalidates the view.
    	if (selectIndex != index) {
    		selectIndex = index;
        	drawIndicator();
    	} else {
    		return;
    	}
        redraw();
    }

    public void setSelectValue(int value) {

    	if (lineValues == null) {
    		// kept until the bitmaps have been created
    		pendingValue = value;
        	hasPendingValue = true;
    		return;
    	}

		hasPendingValue = false;
		// values of 100 and more stay on the brightest line
	    selectIndex = lineValues.length - edgeInset -1;

	    if (value <= 5) {
	      	selectIndex = edgeInset - 1;
	    } else if (value < 100) {
	      	// The first column whose value reaches the target wins: with width 200 and inset 11, a
	      	// value of 52 selects column 100, and 40 selects column 77 (red 94, value 40).
	      	for (int i = edgeInset -1; i < lineValues.length - edgeInset; i++) {
	       		if (value <= lineValues[i]) {
	       			selectIndex = i;
	       			break;
	       		}
	       	}
	    }

        drawIndicator();
        redraw();
    }
}
