/*
 * Draws a row of page dots plus one filled dot that slides between them as a pager scrolls. Dots
 * are 2·RADIUS wide with centers 3·RADIUS apart; setNum and setRadius derive the row's start CX
 * from the screen width by locType, and updateOffset moves the sliding dot. CX stays 0 until one
 * of them is called.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.nornetra.ejy.R;

public class Indicator extends View {

    private int indiColor;
    private int signColor;
    private int num = 0; //个数
    private Paint mPaintH,mPaintS;

    private int locType = 0; // -1左 0 中间 1右
    private float marginLeft;
    private float marginRight;
    /**
     * Converted from dp and truncated to whole pixels.
     */
    private float RADIUS = dp2px(3.3f);
    /**
     * Vertical center in raw pixels, not scaled by density.
     */
    private float CY = 15;
    private float CX = 0;
    private int signStyle = 1; //指示器的样式  1 空心 2 实心
    private float offset; // 移动到的位置

    private float screenWidth;
    public Indicator(Context context, AttributeSet attrs) {
        super(context,attrs);
        DisplayMetrics dm = new DisplayMetrics();

        screenWidth = getResources().getDisplayMetrics().widthPixels;


        TypedArray type = context.obtainStyledAttributes(attrs,R.styleable.MyIndicator);

        marginLeft = type.getDimension(R.styleable.MyIndicator_marginLeft,0);
        marginRight = type.getDimension(R.styleable.MyIndicator_marginRight,0);
        locType = type.getInt(R.styleable.MyIndicator_locType,0);
        indiColor = type.getColor(R.styleable.MyIndicator_indicatorColor, Color.WHITE);
        signColor = type.getColor(R.styleable.MyIndicator_signColor,Color.WHITE);

        signStyle = type.getInt(R.styleable.MyIndicator_signStyle,1);

        type.recycle();
        initPaint();
    }

    public void updateOffset(int position,float positionOffset){
        // Example: RADIUS 10, position 1, offset 0.5 gives 45, halfway between the second and
        // third dot.
        offset = position*3*RADIUS + 3*positionOffset*RADIUS;
        invalidate();
    }

    public void setNum(int num){
        this.num = num;
        switch (locType){
            case 0:
                // (3·num − 1)·R is the row width: num dots of 2R with R gaps. Example: num 4, R
                // 10, screen 1080 gives 110 wide, CX 485, dot centers 495 to 585.
                CX = (screenWidth-(num*3-1)*RADIUS)*0.5f;
                break;
            case -1:
                CX = (2*RADIUS) + marginLeft;
                break;
            // The last dot's right edge ends 2·RADIUS plus marginRight from the screen edge,
            // mirroring the left case.
            case 1:
                // Right alignment subtracts marginRight.
                CX =screenWidth-marginRight-(num*3+1)*RADIUS;
                break;
        }
        invalidate();

    }
    public void setRadius(float radius){
        // Takes dp; CX is recomputed for the current num.
        this.RADIUS = dp2px(radius);
        switch (locType){
            case 0:
                CX = (screenWidth-(num*3-1)*RADIUS)*0.5f;
                break;
            case -1:
                CX = (2*RADIUS) + marginLeft;
                break;
            case 1:
                CX =screenWidth-marginRight-(num*3+1)*RADIUS;
                break;
        }
        invalidate();

    }
    private void initPaint(){
        mPaintH = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Style 1 draws outlines with a 1.1dp stroke; any other style keeps the default fill.
        switch (signStyle){
            case 1:
                mPaintH.setStyle(Paint.Style.STROKE);
                mPaintH.setStrokeWidth(dp2px(1.1f));
                break;

        }

        mPaintH.setColor(signColor);
        mPaintS = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintS.setColor(indiColor);


    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (int i=0;i<num;i++){
            // Outline dots use signColor; the selected dot is drawn afterwards, over them, in
            // indiColor.
            canvas.drawCircle(CX+RADIUS+3*i*RADIUS,CY,RADIUS,mPaintH);
        }
        if(num >0){
            canvas.drawCircle(CX+RADIUS+offset,CY,RADIUS,mPaintS);
        }
    }


    private int dp2px(float dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }
}
