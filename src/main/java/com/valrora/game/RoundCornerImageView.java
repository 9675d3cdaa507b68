/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, with a corner
 * radius that stays zero, meaning square corners, until setRadius is called.
 */
package com.valrora.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

    private float mRadius;
    private Path mPath;

    public RoundCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPath = new Path();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        float width = getWidth();
        float height = getHeight();

        // Rebuilt on every draw from the current size, so a resize needs no extra work; a 100x60
        // view with radius 10 clips to that box with 10-pixel corners.
        mPath.reset();
        mPath.addRoundRect(0, 0, width, height, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // Requests a redraw so onDraw clips with the new radius.
        invalidate();
    }
}
