/*
 * Draws and drives an HSV color picker: a hue ring around an equilateral triangle whose apex shows
 * the pure hue, bottom-left corner black and bottom-right corner white. createBitmaps must run
 * once viewWidth and viewHeight are known; it derives the geometry, renders the ring, the triangle
 * mask and the gray overlay pixel by pixel, and moves any stored selections onto the ring and into
 * the triangle. A touch picks the ring or the triangle on press and moves that selection, which
 * updates baseColor and the hueFilter that tints the mask in onDraw. Callers read the result
 * through getSelectColor, or through getGradationColor, which turns the hue by gradationSpeed
 * degrees per second and stores the gradationFilter that onDraw uses while that speed is nonzero.
 */
package ixvetix.multicolorflash.discolight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * 色相・彩度・明度を選択するView
 */

public class HSVView extends MyBaseView {

    /** タッチした場所の種類 */
    public enum CtrlTarget {
        /**
         * NON is set when the finger lifts; while it holds, setSelect changes nothing.
         */
        NON, // 未選択
        H, // 色相(色環)
        SV // 彩度明度(三角形)
    }
    
    /** 色環の背景ビットマップ */
    public Bitmap hueBitmap = null;
    /** 明度彩度の背景ビットマップ */
    public Bitmap svMaskBitmap = null;
    /** 明度彩度用のグレービットマップ */
    public Bitmap grayBitmap = null;
    /** 選択中の色相の目印 */
    public Bitmap hueMarker = null;
    /** 色相のつまみ */
    public Bitmap hueThumb = null;
    /** 選択中の暗さと彩度の目印 */
    public Bitmap svMarker = null;

    /** 三角の頂点の色(明るさ最大＋彩度最大) */
    public int baseColor = Color.rgb(255, 255, 0);
    /** フィルター */
    public LightingColorFilter hueFilter = null;
    /** グラデーション中のフィルター */
    public LightingColorFilter gradationFilter = null;

    /** 外側まわりの余白 */
    public int borderWidth = 3;
    /** 中心のx座標 */
    public int centerX = 0;
    /** 中心のy座標 */
    public int centerY = 0;
    /** 色環の画面上の外側半径 */
    public int outerRadius = 0;
    /** 色環の画面上の内側半径 */
    public int innerRadius = 0;

    /** タッチ中の要素 */
    public CtrlTarget touchTarget = CtrlTarget.NON;
    /** セレクト中フラグ */
    public boolean selecting = false;
    /** グラデーションの回転角度 */
    public double gradationAngle = 0;
    /** グラデーションの回転速度 */
    public int gradationSpeed = 0;
    /** グラデーションのタイムスタンプ */
    public long lastFrameNanos = 0;
    /** ビットマップ描画用Paint */
    public Paint bitmapPaint = new Paint();
    /** 目印描画用Paint */
    public Paint markerPaint = new Paint();
    /** 選択中の色相の目印のx座標 */
    public int hueSelectX = 0;
    /** 選択中の色相の目印のy座標 */
    public int hueSelectY = 0;
    /** 選択中の明るさと彩度の座標 */
    public int svSelectX = 0;
    /** 選択中の明るさと彩度の座標 */
    public int svSelectY = 0;
    /** 色相の目印の大きさ */
    public int hueMarkerSize = 16;
    /** 明度彩度の目印の大きさ */
    public int svMarkerSize = 12;

    /** 三角の傾き(外角) */
    public final double triangleSlope = Math.tan(Math.toRadians(30));
    /** 色環の中心から三角の頂点までの距離 */
    public int svRadius = 0;

    public HSVView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Filtering smooths the mask when it is drawn through a color filter; the alpha of 0x60
        // makes the fixed hue marker translucent while the rotating thumb is shown.
        bitmapPaint.setFilterBitmap(true);
        markerPaint.setAlpha(0x60);

        // dp再計算
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        // Converts dp to pixels with rounding, e.g. density 2.75 gives 16 * 2.75 + 0.5 = 44.5, so
        // the hue marker is 44 px.
        borderWidth = (int)(3.0f * metrics.density + 0.5f);
        hueMarkerSize = (int)(16.0f * metrics.density + 0.5f);
        svMarkerSize = (int)(12.0f * metrics.density + 0.5f);
    }

    /**
     * 色環上の座標の色を取得する(色環の外は0)
     * @param isLightning trueならグラデーションの回転角度を加える
     */
    public int hueColorAt(int localX, int localY, boolean isLightning) {
        int dx = localX - centerX;
        int dy = localY - centerY;

        // The ring counts from just outside innerRadius up to outerRadius inclusive; anything else
        // returns 0, fully transparent, which the outline passes read as black.
        if (dx * dx + dy * dy <= outerRadius * outerRadius
                && dx * dx + dy * dy > innerRadius * innerRadius) {
            // Adding 3,600,000 degrees keeps the angle positive, because Java's % on a negative
            // double keeps the sign.
            double theta = Math.toDegrees(Math.atan2(dy, dx)) + 360.0 * 10000;

            double g = 0;
            if (isLightning) {
                g = this.gradationAngle;
            }
            // With screen y pointing down, the top of the ring has atan2 of -90 degrees, so the
            // +90 shift puts red (t = 0) at the top and hues advance clockwise.
            theta += 90.0;

            // 色の計算(彩度・明度は最大)
            double t = (theta + g) % 360.0;
            int r = 0;
            int g2 = 0;
            int b = 0;
            // Piecewise hue ramp at full saturation and value; one channel is always 255, so no
            // ring pixel has an RGB of 0. Example: t = 30 gives r = 255, g = 30 * 255 / 60 = 127,
            // b = 0.
            if (t < 60.0) {
                r = 255;
                g2 = (int)((t - 0.0) * 255.0 / 60.0);
            } else if (t < 120.0) {
                r = (int)((120.0 - t ) * 255.0 / 60.0);
                g2 = 255;
            } else if (t < 180.0) {
                g2 = 255;
                b = (int)((t - 120.0) * 255.0 / 60.0);
            } else if (t < 240.0) {
                g2 = (int)((240.0 - t) * 255.0 / 60.0);
                b = 255;
            } else if (t < 300.0) {
                r = (int)((t - 240.0) * 255.0 / 60.0);
                b = 255;
            } else if (t < 360.0) {
                r = 255;
                b = (int)((360.0 - t) * 255.0 / 60.0);
            }
            return Color.rgb(r, g2, b);
        } else {
            return 0;
        }
    }

    /**
     * 必要なビットマップを作成する
     */
    @Override
    public void createBitmaps() {
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // Geometry example: a 400x600 view with borderWidth 3 gives outerRadius 197, innerRadius
        // 147 and svRadius 132, so the triangle fits inside the ring's hole.
        outerRadius = ((viewWidth < viewHeight) ? viewWidth : viewHeight) / 2 - borderWidth;
        innerRadius = outerRadius * 75 / 100;
        svRadius = innerRadius * 90 / 100;

        // 色環の作成
        if (hueBitmap != null) {
            // The old bitmap is recycled before it is replaced, so this can run again after a size
            // change.
            hueBitmap.recycle();
            hueBitmap = null;
        }
        hueBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        buildHueBitmap();

        // 彩度と明度の作成
        if (svMaskBitmap != null) {
            svMaskBitmap.recycle();
            svMaskBitmap = null;
        }
        svMaskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        buildMaskBitmap();

        // グレーを作成
        if (grayBitmap != null) {
            grayBitmap.recycle();
            grayBitmap = null;
        }
        grayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        buildGrayBitmap();

        // 目安の更新
        if (hueSelectX == 0 && hueSelectY == 0) {
            hueSelectX = centerX;
        }
        setSelectH(hueSelectX, hueSelectY);

        // The unset triangle selection defaults to the bottom-right view corner, which setSelectSV
        // clamps to the triangle's bottom-right corner, i.e. white.
        if (svSelectX == 0 && svSelectY == 0) {
            svSelectX = viewWidth;
            svSelectY = viewHeight;
        }
        setSelectSV(svSelectX, svSelectY);

        // 色相の目印用ビットマップ
        hueMarker = Bitmap.createBitmap(hueMarkerSize, hueMarkerSize, Bitmap.Config.ARGB_8888);
        // Diamond marker: the same path is filled white, then stroked black.
        Canvas canvas = new Canvas(hueMarker);
        Path path = new Path();
        path.moveTo(0, hueMarkerSize / 2);
        path.lineTo(hueMarkerSize / 2, 0);
        path.lineTo(hueMarkerSize, hueMarkerSize / 2);
        path.lineTo(hueMarkerSize / 2, hueMarkerSize);
        path.lineTo(0, hueMarkerSize / 2);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        //色相の摘み用
        hueThumb = Bitmap.createBitmap(hueMarkerSize, hueMarkerSize, Bitmap.Config.ARGB_8888);
        // The thumb reuses the diamond path with the colors swapped, so it stands apart from the
        // hue marker.
        canvas = new Canvas(hueThumb);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        // 明度と彩度の目印用ビットマップ
        svMarker = Bitmap.createBitmap(svMarkerSize, svMarkerSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(svMarker);
        path = new Path();
        path.moveTo(0, svMarkerSize / 2);
        path.lineTo(svMarkerSize / 2, 0);
        path.lineTo(svMarkerSize, svMarkerSize / 2);
        path.lineTo(svMarkerSize / 2, svMarkerSize);
        path.lineTo(0, svMarkerSize / 2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        redraw();
    }

    /**
     * 表示の更新
     */
    public void refresh() {
        // Redraws are skipped while mainActivity reports the controls as hidden.
        if (!mainActivity.isControlsHidden()) {
            redraw();
        }
    }

    /**
     * 色環の背景の作成
     */
    public void buildHueBitmap() {
        // Every pixel is overwritten, so reading the new bitmap first only supplies an array of
        // the right size.
        int[] pixels = new int[viewWidth * viewHeight];
        hueBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        for (int y = 0; y < viewHeight; y++) {
            for (int x = 0; x < viewWidth; x++) {
                pixels[x + y * viewWidth] = hueColorAt(x, y, false);
            }
        }
        // 横方向の境界を黒にする
        for (int y = 0; y < viewHeight; y++) {
            // Outline pass: the alpha byte is masked off, so transparent 0 and opaque black both
            // count as black. On a black-to-color step the previous pixel becomes opaque black; on
            // a color-to-black step the current one does, giving a one-pixel border on both sides
            // of the ring.
            boolean isBlack = (pixels[0 + y * viewWidth] & 0x00ffffff) == 0;
            for (int x = 1; x < viewWidth; x++) {
                if (isBlack) {
                    isBlack = (pixels[x + y * viewWidth] & 0x00ffffff) == 0;
                    if (!isBlack) {
                        pixels[(x - 1) + y * viewWidth] = Color.BLACK;
                    }
                } else {
                    isBlack = (pixels[x + y * viewWidth] & 0x00ffffff) == 0;
                    if (isBlack) {
                        pixels[x + y * viewWidth] = Color.BLACK;
                    }
                }
            }
        }
        // 縦方向の境界を黒にする
        for (int x = 0; x < viewWidth; x++) {
            // The vertical pass repeats this per column; the row pass's outline pixels have an RGB
            // of 0 and so still read as black here.
            boolean isBlack = (pixels[x + 0 * viewWidth] & 0x00ffffff) == 0;
            for (int y = 1; y < viewHeight; y++) {
                if (isBlack) {
                    isBlack = (pixels[x + y * viewWidth] & 0x00ffffff )== 0;
                    if (!isBlack) {
                        pixels[x + (y - 1) * viewWidth] = Color.BLACK;
                    }
                } else {
                    isBlack = (pixels[x + y * viewWidth ] & 0x00ffffff) == 0;
                    if (isBlack) {
                        pixels[x + y * viewWidth ] = Color.BLACK;
                    }

                }
            }

        }
        hueBitmap.setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
    }

    /**
     * グレーの作成
     */
    public void buildGrayBitmap() {
        // Rows are scanned from one above the circle to one below it, but only offsets 0..height
        // from the apex (y = centerY - svRadius) are inside the triangle.
        int sy1 = centerY - svRadius - 1;
        int sy2 = centerY + svRadius + 1;
        int height = svRadius + svRadius / 2;
        int[] pixels = new int[viewWidth * viewHeight];
        grayBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        for (int iy = sy1; iy < sy2; iy++) {
            int y = iy - (centerY - svRadius);
            if (y >= 0 && y <= height) {
                // Half-width of the triangle at this row; slope tan 30 degrees makes the base
                // half-width about 0.866 * svRadius, an equilateral triangle inscribed in
                // svRadius.
                int x = (int)(y * triangleSlope);
                int sx1 = centerX - x;
                int sx2 = centerX + x;
                for (int ix = sx1; ix <= sx2; ix++) {
                    int g = 255;
                    if (x > 0) {
                        // Gray goes from 0 at the left edge to 255 at the right edge; at the apex
                        // row x is 0, so it stays at 255 and the division by zero is skipped.
                        g = (ix - centerX + x) * 255 / (x * 2);
                    }
                    // Opacity grows from 0 at the apex to 255 at the base. Example with svRadius
                    // 132: height is 198, and row 99 has x = 57, so the center pixel is gray 57 *
                    // 255 / 114 = 127 at alpha 255 * 99 / 198 = 127.
                    pixels[ix + iy * viewWidth] = Color.argb(255 * y / height, g, g, g);
                }
            }
        }
        grayBitmap.setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
    }

    /**
     * マスクの作成(非表示部位を黒)
     */
    public void buildMaskBitmap() {
        int sx1 = centerX - svRadius - 1;
        int sx2 = centerX + svRadius + 1;
        int sy1 = centerY - svRadius - 1;
        int sy2 = centerY + svRadius + 1;
        int height = svRadius + svRadius / 2;
        int[] pixels = new int[viewWidth * viewHeight];
        svMaskBitmap.getPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        // The triangle is white so that LightingColorFilter, which multiplies RGB by its color,
        // turns it into exactly the selected hue.
        int white = Color.rgb(255, 255, 255);
        for (int iy = sy1; iy < sy2; iy++) {
            int y = iy - (centerY - svRadius);
            if (y >= 0 && y <= height) {
                int x = (int)(y * triangleSlope);
                for (int ix = centerX - x; ix <= centerX + x; ix++) {
                    pixels[ix + iy * viewWidth] = white;
                }
            }
        }
        // 黒枠を作成する
        for (int iy = sy1; iy < sy2; iy++) {
            // Same outline logic as buildHueBitmap, but limited to the box one pixel beyond
            // svRadius around the center.
            boolean isBlack = (pixels[sx1 + iy * viewWidth] & 0x00ffffff) == 0;
            for (int ix = sx1 + 1; ix < sx2; ix++) {
                if (isBlack) {
                    isBlack = (pixels[ix + iy * viewWidth] & 0x00ffffff) == 0;
                    if (!isBlack) {
                        pixels[ix - 1 + iy * viewWidth] = Color.BLACK;
                    }
                } else {
                    isBlack = (pixels[ix + iy * viewWidth] & 0x00ffffff) == 0;
                    if (isBlack) {
                        pixels[ix + iy * viewWidth] = Color.BLACK;
                    }
                }
            }
        }
        for (int ix = sx1; ix < sx2; ix++) {
            boolean isBlack = (pixels[ix + sy1 * viewWidth] & 0x00ffffff) == 0;
            for (int iy = sy1 + 1; iy < sy2; iy++) {
                if (isBlack) {
                    isBlack = (pixels[ix + iy * viewWidth] & 0x00ffffff) == 0;
                    if (!isBlack) {
                        pixels[ix + (iy - 1) * viewWidth] = Color.BLACK;
                    }
                } else {
                    isBlack = (pixels[ix + iy * viewWidth] & 0x00ffffff) == 0;
                    if (isBlack) {
                        pixels[ix + iy * viewWidth] = Color.BLACK;
                    }
                }
            }
        }
        svMaskBitmap.setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
    }

    /**
     * 明るさ＋彩度が最大点のグレーを取得する
     */
    public int getBaseGrayColor() {
        // Returns the gray-overlay pixel under the triangle selection, computed the same way as
        // buildGrayBitmap, or transparent when the selection lies outside the triangle.
        int height = svRadius + svRadius / 2;
        int localX = svSelectX - centerX;
        int localY = svSelectY - (centerY - svRadius);
        if (localY < 0 || localY > height) {
            return Color.TRANSPARENT;
        }
        int x = (int)(localY * triangleSlope);
        if (localX < -x || localX > x) {
            return Color.TRANSPARENT;
        }
        int g = 255;
        if (x > 0) {
            g = (localX + x) * 255 / (x * 2);
        }
        return Color.argb(255 * localY / height, g, g, g);
    }

    /**
     * 明るさ彩度も考慮した色環が表す色の取得
     */
    public int getGradationColor() {
        // Until createBitmaps has run there is no geometry, so white is returned.
        if (this.hueBitmap == null) {
            return Color.WHITE;
        }
        if (this.gradationSpeed == 0) {
            gradationAngle = 0.0;
        } else {
            // Elapsed time since the last call, in nanoseconds, scaled to seconds; e.g. speed 90
            // with 0.5 s elapsed adds 45 degrees.
            long now = System.nanoTime();
            double dt = now - lastFrameNanos;
            double dps = this.gradationSpeed * (dt / 1000000000.0);
            gradationAngle += dps;
            // Angles at or above 360 are reduced modulo 360; any other angle ends up in [-360, 0).
            // Both give the same hue, because hueColorAt adds a large multiple of 360 before its
            // modulo and onDraw uses the angle only through cos and sin.
            if (gradationAngle >= 360.0) {
                gradationAngle %= 360.0;
            } else if (gradationAngle <= 360.0) {
                gradationAngle = (gradationAngle + 360.0 * 10000.0) % 360.0 - 360.0;
            }
            // Storing the time makes the next call measure only the time since this one.
            lastFrameNanos = now;
        }
        // refresh only redraws while the controls show; the color is still computed
        // either way.
        refresh();

        // 混色
        int baseColor = getBaseGrayColor();
        int gradationColor = hueColorAt(hueSelectX, hueSelectY, true);
        // red1 holds the gray overlay's alpha, which serves as the blend weight below.
        int red1 = (int)Color.alpha(baseColor);
        int red2 = (int)Color.red(baseColor);
        int green2 = (int)Color.green(baseColor);
        int blue2 = (int)Color.blue(baseColor);
        int red3 = (int)Color.red(gradationColor);
        int green3 = (int)Color.green(gradationColor);
        int blue3 = (int)Color.blue(gradationColor);

        // The same blend the screen shows when grayBitmap is drawn over the tinted mask: gradation
        // hue weighted by 255 - alpha, gray weighted by alpha.
        int red = (red3 * (255 - red1) + red2 * red1) / 255;
        int green = (green3 * (255 - red1) + green2 * red1) / 255;
        int blue = (blue3 * (255 - red1) + blue2 * red1) / 255;

        // onDraw tints the triangle mask with this while gradationSpeed is nonzero, so the
        // triangle follows the rotating hue.
        gradationFilter =  new LightingColorFilter(gradationColor, 0);
        return Color.rgb(red, green, blue);
    }

    /**
     * 色相、明度、彩度を考慮した色環の色を取得する
     */
    public int getSelectColor() {
        if (this.hueBitmap == null) {
            return Color.WHITE;
        }
        // Uses the fixed baseColor only; the gradation offset plays no part here.
        int color = svColorAt(svSelectX, svSelectY);
        return color;
    }

    /**
     * 色相の場所を取得する
     */
    public Point getSelectH() {
        Point point = new Point();
        point.x = hueSelectX;
        point.y = hueSelectY;
        return point;
    }

    /**
     * 彩度と明度の場所を取得する
     */
    public Point getSelectSV() {
        Point point = new Point();
        point.x = svSelectX;
        point.y = svSelectY;
        return point;
    }

    /**
     * 自前の描画
     */
    @Override
    public void onDraw (Canvas canvas) {
        // Nothing is drawn while the controls are hidden; this also keeps the drawBitmap calls off
        // bitmaps that may not exist yet.
        if (canvas == null || mainActivity.isControlsHidden()) {
            return;
        }
        // Layer order matters: the ring, then the white mask tinted to the current hue, then the
        // translucent gray ramp on top, which yields the same colors as svColorAt.
        canvas.drawBitmap(hueBitmap, 0.0f, 0.0f, null);
        if (this.gradationSpeed != 0) {
            bitmapPaint.setColorFilter(this.gradationFilter);
        } else {
            bitmapPaint.setColorFilter(this.hueFilter);
        }
        canvas.drawBitmap(svMaskBitmap, 0.0f, 0.0f, bitmapPaint);
        canvas.drawBitmap(grayBitmap, 0.0f, 0.0f, null);
        // 選択位置の表示
        if (this.gradationSpeed != 0) {
            // During gradation the fixed hue marker is drawn translucent through markerPaint, and
            // a separate thumb shows the current hue.
            canvas.drawBitmap(hueMarker,
                    hueSelectX - hueMarkerSize / 2,
                    hueSelectY - hueMarkerSize / 2,
                    markerPaint);
            // グラデーションのつまみ
            int dy = hueSelectY - centerY;
            int dx = hueSelectX - centerX;
            // Integer division happens before the conversion to double, so the thumb radius can be
            // half a pixel below setSelectH's mid-ring radius.
            double r = (outerRadius + innerRadius) / 2;
            // The thumb sits at the selection angle plus gradationAngle; since hueColorAt adds the
            // same offset to the angle, the ring under the thumb shows the color getGradationColor
            // uses.
            double t = Math.toDegrees(Math.atan2(dy, dx)) + this.gradationAngle;
            int thumbX = centerX + (int)(r * Math.cos(Math.toRadians(t)));
            int thumbY = centerY + (int)(r * Math.sin(Math.toRadians(t)));
            canvas.drawBitmap(hueThumb,
                    thumbX - hueMarkerSize / 2,
                    thumbY - hueMarkerSize / 2,
                    null);
        } else {
            canvas.drawBitmap(hueMarker,
                    hueSelectX - hueMarkerSize / 2,
                    hueSelectY - hueMarkerSize / 2,
                    null);
        }
        canvas.drawBitmap(svMarker,
                svSelectX - svMarkerSize / 2,
                svSelectY - svMarkerSize / 2,
                null);
    }

    /**
     * タッチイベント処理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are truncated to whole pixels, matching the integer geometry.
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The press decides whether the ring or the triangle is being dragged; later moves
                // keep that choice even if the finger crosses into the other area.
                setSelectDown(x, y);
                break;

            case MotionEvent.ACTION_UP:
                // 指先が画面から離れたとき
                setSelectUp(x, y);
                // Lifting only clears the target; the lift position is not applied as a selection.
                break;

            case MotionEvent.ACTION_MOVE:
                // 指先が画面に触れたまま移動したとき
                setSelect(x, y);
                break;
        }
        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }

    /**
     * タッチベースカラーの設定
     */
    public void setBaseColor(int localX, int localY) {
        // Same hue formula as hueColorAt but without the ring test or the gradation offset, so any
        // point gives a hue from its angle; the exact center has atan2 of 0, giving t = 90, i.e.
        // (127, 255, 0).
        double t = Math.toDegrees(Math.atan2(localY - centerY, localX - centerX))
                + 360.0 * 10000 + 90.0;
        t %= 360.0;
        // 色の計算(彩度・明度は最大)
        int r = 0;
        int g = 0;
        int b = 0;
        if (t < 60.0) {
            r = 255;
            g = (int) ((t - 0.0) * 255.0 / 60.0);
        } else if (t < 120.0) {
            r = (int) ((120.0 - t) * 255.0 / 60.0);
            g = 255;
        } else if (t < 180.0) {
            g = 255;
            b = (int) ((t - 120.0) * 255.0 / 60.0);
        } else if (t < 240.0) {
            g = (int) ((240.0 - t) * 255.0 / 60.0);
            b = 255;
        } else if (t < 300.0) {
            r = (int) ((t - 240.0) * 255.0 / 60.0);
            b = 255;
        } else if (t < 360.0) {
            r = 255;
            b = (int) ((360.0 - t) * 255.0 / 60.0);
        }
        baseColor = Color.rgb(r, g, b);
    }

    /**
     * グラデーションの速度を設定する
     */
    public void setGradationSpeed(int gradationSpeed) {

        // Only a change between zero and nonzero resets the angle. Starting also stamps
        // lastFrameNanos, so the first elapsed time is measured from now. A change between two
        // nonzero speeds keeps the angle and the timestamp, so the rotation continues smoothly.
        if (this.gradationSpeed == 0) {
            if (gradationSpeed != 0) {
                this.gradationAngle = 0;
                this.gradationSpeed = gradationSpeed;
                this.lastFrameNanos = System.nanoTime();
                refresh();
            }
        } else {
            if (gradationSpeed == 0) {
                this.gradationSpeed = 0;
                this.gradationAngle = 0;
                refresh();
            } else {
                this.gradationSpeed = gradationSpeed;
            }
        }
    }

    /**
     * 選択
     */
    public void setSelect(int localX, int localY) {
        // The flag drops any call that arrives while a selection is still being applied.
        if (!selecting) {
            selecting = true;
            if (touchTarget == CtrlTarget.H) {
                setSelectH(localX, localY);
                refresh();
            } else if (touchTarget == CtrlTarget.SV) {
                setSelectSV(localX, localY);
                refresh();
            }
            selecting = false;
        }
    }

    /**
     * 指が押されたときの処理
     */
    public void setSelectDown(int localX, int localY) {
        int dx = localX - centerX;
        int dy = localY - centerY;
        // Everything outside innerRadius, including points beyond the ring, selects the hue;
        // everything inside selects the triangle, even outside it, since setSelectSV clamps.
        if ((dx * dx + dy * dy) > (innerRadius * innerRadius)) {
            touchTarget = CtrlTarget.H;
        } else {
            touchTarget = CtrlTarget.SV;
        }
        setSelect(localX, localY);
    }

    /**
     * 選択点の変更(色相)
     */
    public void setSelectH(int localX, int localY) {
        // Before the bitmaps exist the raw point is only stored; createBitmaps later calls this
        // again to project it.
        if (hueBitmap == null) {
            hueSelectX = localX;
            hueSelectY = localY;
            return;
        }
        // 角度を変更する
        gradationAngle = 0;
        int dx = localX - centerX;
        int dy = localY - centerY;

        double length = Math.sqrt(dx * dx + dy * dy);
        double r = (outerRadius + innerRadius) / 2.0;

        // At the exact center there is no direction, so the point is kept as given.
        if (length == 0) {
            hueSelectX = localX;
            hueSelectY = localY;
        } else {
            // Moves the touch along its direction onto the mid-ring circle. Example: center
            // (200,300) with radii 197 and 147 gives r = 172; a touch at (200,0) has length 300
            // and lands at (200,128).
            hueSelectX = (int)(dx * r / length + centerX);
            hueSelectY = (int)(dy * r / length + centerY);
        }
        setBaseColor(localX, localY);
        // The hue filter for the triangle mask is rebuilt from the new baseColor.
        hueFilter = new LightingColorFilter(baseColor, 0);
    }

    /**
     * 選択点の変更(彩度・明度)
     */
    public void setSelectSV(int localX, int localY) {
        // As with setSelectH, the point is stored unprojected until createBitmaps has run.
        if (svMaskBitmap == null) {
            svSelectX = localX;
            svSelectY = localY;
            return;
        }
        // 選択されている点に近い位置を算出する
        int height = svRadius + svRadius / 2;
        // Coordinates are taken relative to the apex: localY2 downward from it, localX2 sideways
        // from the center line.
        int localY2 = localY - (centerY - svRadius);

        int localX2 = localX - centerX;
        int a = (int)(localY2 * triangleSlope);

        // Below the base, y is pinned to the base row and x is clamped to the base's half-width b.
        if (localY2 >= height) {
            // 下の辺に最も近い位置
            svSelectY = centerY + svRadius / 2;
            int b = (int)(height * triangleSlope);

            if (localX2 <= -b) {
                svSelectX = centerX - b;
            } else if (localX2 >= b) {
                svSelectX = centerX + b;
            } else {
                svSelectX = localX;
            }
        } else {
            // Above the apex, a is 0 or negative, so every point there falls into one of the two
            // edge branches and is clamped to the apex row or lower.
            if (localX2 <= -a) {
                // 左の辺に最も近い位置
                localY2 += (int)(-localX2 * triangleSlope * 3 / 4);
                if (localY2 < 0) {
                    localY2 = 0;
                } else if (localY2 > height) {
                    localY2 = height;
                }

                svSelectY = centerY - svRadius + localY2;
                svSelectX = centerX - (int)(localY2 * triangleSlope);
            } else if (localX2 >= a) {
                // 右の辺に最も近い位置
                localY2 += (int)(localX2 * triangleSlope * 3 / 4);
                if (localY2 < 0) {
                    localY2 = 0;
                } else if (localY2 > height) {
                    localY2 = height;
                }

                svSelectY = centerY - svRadius + localY2;
                svSelectX = centerX + (int)(localY2 * triangleSlope);
            } else {
                // 選択位置
                svSelectY = localY;
                svSelectX = localX;
            }
        }
    }

    /**
     * 指が離れた
     */
    public void setSelectUp(int localX, int localY) {
        // Ends the drag; later move events change nothing until the next press.
        touchTarget = CtrlTarget.NON;
    }

    /**
     * 彩度と明度から求めた色を取得する
     */
    public int svColorAt(int localX, int localY) {
        int height = svRadius + svRadius / 2;
        int localXFromCenter = localX - centerX;
        int localYFromBaseY = localY - (centerY - svRadius);

        // Outside the triangle the result is 0; getSelectColor passes this on as is.
        if (localYFromBaseY < 0 || localYFromBaseY > height) {
            return 0;
        }
        int x = (int)(localYFromBaseY * triangleSlope);
        if (localXFromCenter < -x || localXFromCenter > x) {
            return 0;
        }

        // Same left-to-right gray ramp as the overlay: 0 on the left edge, 255 on the right, and
        // 255 at the apex row.
        int svGray = 255;
        if (x > 0) {
            svGray = (localXFromCenter + x) * 255 / (x * 2);
        }

        // Weights run from pure baseColor at the apex (offset 0) to pure gray on the base (offset
        // height), so the bottom-left corner is black and the bottom-right corner white.
        int blend1 = localYFromBaseY;
        int blend2 = (height - localYFromBaseY);
        int blend3 = height;
        int blend4 = blend1 * svGray;


        // Example: height 198, row 99, gray 127, baseColor red gives red (255 * 99 + 99 * 127) /
        // 198 = 191, with green and blue 12573 / 198 = 63.
        int red = (Color.red(baseColor) * blend2 + blend4) / blend3;
        int green = (Color.green(baseColor) * blend2 + blend4) / blend3;
        int blue = (Color.blue(baseColor) * blend2 + blend4) / blend3;

        return Color.rgb(red, green, blue);
    }
}
