/*
 * Horizontal slider for choosing a blink interval from the fixed stepValues table, drawn from two
 * cached bitmaps. createBitmaps rebuilds, at the current viewWidth and viewHeight, a striped
 * background with a frame and marker plus a cursor strip. onDraw copies the background and places
 * the cursor centred on getSelectLine. Touches map the x position to the nearest step through
 * valueAtX, and setSelectValue redraws the cursor only when the value changes. The first three
 * steps and the initial value are Integer.MAX_VALUE, for which the cursor is drawn without its
 * dark centre bar.
 */
package ixvetix.multicolorflash.discolight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

// View component for the graph like slider. Used for setting BLINK time
public class BlinkView extends MyBaseView {
    public Canvas backgroundCanvas;
    public Canvas cursorCanvas;
    public Bitmap backgroundBitmap;
    public Bitmap cursorBitmap;
    public int cursorWidth = 16; // select width
    public int lightColor = Color.rgb(255, 255, 255); // white
    public int arrowSize = 3;
    public int darkColor = Color.rgb(0, 0, 0); // black
    public int lineLeft = (cursorWidth / 2) + 2;
    public int verticalMargin = 5;
    public int selectedValue = Integer.MAX_VALUE;
    public int[] stepValues;

    public BlinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fifteen positions: the first three share Integer.MAX_VALUE and the rest fall from 1000
        // to 50, so moving right picks smaller values.
        stepValues = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 1000, 750, 500, 400, 333, 250, 200, 150, 125, 100, 75, 50};
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Rounds 16 dp to pixels and forces an even width so the cursor halves are equal. At
        // density 2.0, (int)(32.5 + 1.5) / 2 = 17, doubled to 34, which makes lineLeft 19.
        cursorWidth = (int) (((dm.density * 16) + 0.5f) + 1.5f) / 2;
        cursorWidth *= 2;
        lineLeft = (cursorWidth / 2) + 2;
        verticalMargin = (int) ((dm.density * 5) + 0.5f);
        arrowSize = (int) ((dm.density * 3) + 0.5f);
    }

    /**
     * The track runs from lineLeft to viewWidth - lineLeft in 14 equal intervals, and adding half
     * an interval rounds to the nearest step. With viewWidth 298 and lineLeft 19, the track is 260
     * and stepWidth is 18, so x = 73 gives (73 - 19 + 9) * 14 / 260 = 3, which selects 1000.
     * Touches beyond either end are clamped.
     */
    public int valueAtX(int x) {
        int stepWidth = (viewWidth - (lineLeft * 2)) / (stepValues.length - 1);
        x -= lineLeft;
        x += stepWidth / 2;
        int p = (x * (stepValues.length - 1)) / (viewWidth - (lineLeft * 2));

        if (p < 0) {
            p = 0;
        }
        if (p >= stepValues.length) {
            p = stepValues.length - 1;
        }
        return stepValues[p];
    }

    @Override
    public void createBitmaps() {
        // Old bitmaps are recycled before replacement so a size change does not keep both copies
        // in memory.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        backgroundBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        backgroundCanvas = new Canvas(backgroundBitmap);
        fillBackground();
        if (cursorBitmap != null) {
            cursorBitmap.recycle();
            cursorBitmap = null;
        }
        cursorBitmap = Bitmap.createBitmap(cursorWidth, viewHeight, Bitmap.Config.ARGB_8888);
        cursorCanvas = new Canvas(cursorBitmap);
        drawCursor();
        redraw();
    }

    public void fillBackground() {
        // Twenty band weights summing to 382. Band i covers freq[i] / 382 of the stripe line, with
        // colours alternating from white.
        int[] freq = {100, 50, 40, 32, 26, 21, 17, 14, 12, 11, 10, 9, 8, 7, 6, 5, 4, 4, 3, 3};

        if (backgroundBitmap != null) {
            int sum = 0;
            for (int f : freq) {
                sum += f;
            }
            // Each diagonal gets one colour because pixel (x, y) takes line[x + y], so the length
            // must cover the largest x + y. With viewWidth 298 and viewHeight 60 the line has 358
            // entries, and the first white band ends near 100 / 382 * 358, about 93.7.
            int[] line = new int[viewWidth + viewHeight];
            double parSum = freq[0];
            double lineSum = parSum / sum;
            lineSum *= line.length;
            int freqIndex = 0;
            int tmpColor = lightColor;
            for (int x = 0; x < line.length; x++) {
                if (x >= lineSum) {
                    freqIndex++;
                    parSum = freq[freqIndex];
                    lineSum += parSum / sum * line.length;
                    tmpColor = (tmpColor == lightColor)?darkColor:lightColor;
                }
                line[x] = tmpColor;
            }

            int width = viewWidth;
            int height = viewHeight;
            int[] pixels = new int[width * height];
            // The bitmap is read first so the rows inside the vertical margins keep their existing
            // pixels when the array is written back.
            backgroundBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = verticalMargin; y < viewHeight-verticalMargin; y++) {
                for (int x = 0; x < viewWidth; x++) {
                    int index = (y * viewWidth + x);
                    int offset = x + y;
                    pixels[index] = line[offset];
                }
            }
            backgroundBitmap.setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
            Paint rectPaint = new Paint();
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setColor(0xFFFFFFFF);
            // A white inner outline and a black outer outline frame the striped area. The same
            // black paint then strokes a small square of side 2 * arrowSize centred on the left
            // end of the track.
            backgroundCanvas.drawRect(1f, 1f + verticalMargin, viewWidth - 1f - 1f, viewHeight - 1f - 1f - verticalMargin, rectPaint);
            rectPaint.setColor(0xFF000000);
            backgroundCanvas.drawRect(0f, 0f + verticalMargin, viewWidth - 1f, viewHeight - 1f - verticalMargin, rectPaint);
            Path arrow = new Path();
            arrow.moveTo(lineLeft - arrowSize, (viewHeight / 2) - arrowSize);
            arrow.lineTo(lineLeft + arrowSize, (viewHeight / 2) - arrowSize);
            arrow.lineTo(lineLeft + arrowSize, (viewHeight / 2) + arrowSize);
            arrow.lineTo(lineLeft - arrowSize, (viewHeight / 2) + arrowSize);
            arrow.lineTo(lineLeft - arrowSize, (viewHeight / 2) - arrowSize);
            backgroundCanvas.drawPath(arrow, rectPaint);
        }
    }

    public void drawCursor() {
        // The light fill paints over the previous cursor, so redrawing in place needs no clearing.
        if (cursorBitmap != null) {
            Paint rectPaint = new Paint();
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setColor(lightColor);
            cursorCanvas.drawRect(1f, 1f, cursorWidth - 1f - 1f, viewHeight - 1f - 1f, rectPaint);
            // The dark middle third appears only once a value other than Integer.MAX_VALUE is
            // selected.
            if (selectedValue != Integer.MAX_VALUE) {
                rectPaint.setColor(darkColor);
                cursorCanvas.drawRect(cursorWidth * 1/3, 1f, cursorWidth * 2/3, viewHeight - 1f - 1f, rectPaint);
            }

            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setColor(0xFFFFFFFF);
            cursorCanvas.drawRect(1f, 1f, cursorWidth - 1f - 1f, viewHeight - 1f - 1f, rectPaint);
            cursorCanvas.drawRect(2f, 2f, cursorWidth - 1f - 2f, viewHeight - 1f - 2f, rectPaint);
            rectPaint.setColor(0xFF000000);
            cursorCanvas.drawRect(0f, 0f, cursorWidth - 1f, viewHeight - 1f, rectPaint);
        }
    }

    /**
     * Finds the first step whose value is not above selectedValue and converts its index to an x
     * on the track, minus one. Integer.MAX_VALUE stops at index 0, the left end, while a value
     * below 50 runs past the table and uses the last step. With track 260 and lineLeft 19, 1000 is
     * index 3, so 19 + 260 * 3 / 14 = 74, returned as 73.
     */
    public int getSelectLine() {
        int x = 0;
        while (x < stepValues.length && stepValues[x] > selectedValue) {
            x++;
        }
        int pos = (x >= stepValues.length) ? stepValues.length-1 : x;
        int selectLine = lineLeft + ((viewWidth - (lineLeft*2)) * pos) / (stepValues.length-1);
        return selectLine - 1;
    }

    public int getSelectValue() {
        return selectedValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            // Nothing is drawn while the activity reports its controls hidden.
            if (!mainActivity.isControlsHidden()) {
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null);
                int startAt = (getSelectLine() - (cursorWidth / 2)) + 1;
                canvas.drawBitmap(cursorBitmap, startAt, 0.0f, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        switch (e.getAction()) {
            // Taps and drags both select.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                setSelectValue(valueAtX(x));
                break;
        }
        // Returning true for every event keeps the move and up events arriving after the down.
        return true;
    }

    public void setSelectValue(int value) {
        // An unchanged value skips the redraw, so drags within one step cost nothing.
        if (selectedValue != value) {
            selectedValue = value;
            drawCursor();
            redraw();
        }
    }

}
