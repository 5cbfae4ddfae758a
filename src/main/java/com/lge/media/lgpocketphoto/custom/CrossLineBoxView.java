/*
 * Image view that draws a stroked overlay on top of its image: a box, a centre cross, or both. The
 * colour, dash flag, line width and mode come from XML attributes once, at inflation. onMeasure
 * stores the size from the parent's measure specs, and onDraw uses that stored size to place the
 * shapes.
 */
package com.lge.media.lgpocketphoto.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.lge.media.lgpocketphoto.R;

public class CrossLineBoxView extends AppCompatImageView {
    /**
     * Draw modes read from attribute index 3; MODE_BOX_CROSS matches both switches in onDraw, so
     * it draws the box and the cross.
     */
    public static final int MODE_BOX = 0x00;
    public static final int MODE_CROSS = 0x01;
    public static final int MODE_BOX_CROSS = 0x02;

    Paint mPaint = new Paint();
    int mWidth = 0;
    int mHeight = 0;
    int mMode = MODE_BOX;
    int mColor = 0xffDF0055; /* FF: Alpha Value, DF0055: RGB Value */
    boolean isDot = true;
    /**
     * Stroke width in pixels; the XML value is converted by getDimension.
     */
    float mLineSize = 3;

    Context mContext;

    /**
     * This constructor skips initialize, so the view keeps the field defaults and no software
     * layer is set.
     */
    public CrossLineBoxView(Context context) {
        super(context);
        mContext = context;
    }

    public CrossLineBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize(context, attrs);
    }

    public CrossLineBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Forces software rendering from API 11 onward, the first level where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            /**
             * option LAYER_TYPE_SOFTWARE
             */
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrossLineBoxView);
        // Indices are positions in R.styleable.CrossLineBoxView, so changing that attribute list
        // changes which value each index reads.
        mMode = typedArray.getInteger(3, MODE_BOX);
        mColor = typedArray.getColor(0, 0xffDF0055);
        isDot = typedArray.getBoolean(1, true);
        mLineSize = typedArray.getDimension(2, 3);

        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); //draw Original

        mPaint.setAntiAlias(true);

        //style
        mPaint.setAntiAlias(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);

        //strok width
        mPaint.setStrokeWidth(mLineSize);

        //dot line
        if (isDot) {
            // Dash pattern is 16 px drawn, then 10 px gap. When isDot is false no effect is set,
            // so lines are solid as long as nothing else set one on mPaint.
            mPaint.setPathEffect(new DashPathEffect(new float[] {16, 10}, 0));
        }

        switch (mMode) {
            case MODE_BOX:
            case MODE_BOX_CROSS:
                //draw Box shape
                canvas.drawRect(1, 1, mWidth - 2, mHeight - 2, mPaint);
                break;
        }

        switch (mMode) {
            case MODE_CROSS:
            case MODE_BOX_CROSS:
                //draw vertical and horizontal center lines
                canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, mPaint);
                canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, mPaint);
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec size rather than the measured size; under an UNSPECIFIED spec this can be
        // 0, and then the shapes collapse.
        int perfectWidth = MeasureSpec.getSize(widthMeasureSpec);
        int perfectHeight = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = perfectWidth;
        mHeight = perfectHeight;
    }
}
