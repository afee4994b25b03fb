/*
 * Draws a touch-driven chart of open game seeks and sends a play command when a seek is
 * double-tapped. Seeks come from a shared seekGraphData as three flat grids (bullet, blitz,
 * standard), each stored row by row with rating rows stacked upward from the bottom line. onDraw
 * recomputes the layout through setDimensions on every draw, and getHoverOver reuses those same
 * fields to map a touch back to a grid cell, so hit-testing depends on the last draw. A tap shows
 * the seek's text under the chart; a second tap on the same seek within the double-tap window
 * calls onLongClickOnSeek, which puts the command on the queue passed in at construction.
 * displayType filters computer and human seeks the same way for drawing and for selection.
 */
package com.elbebex.michaeladams.diamondchess;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SeekViewAndroid extends View implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {

    private Paint mPaint = new Paint();
    /**
     * Outgoing command queue shared with the code that built this view; onLongClickOnSeek is the
     * only method here that adds to it.
     */
    ConcurrentLinkedQueue<OutputDataClass> queue;
    seekGraphData graphData;
    int displayType;
    int clickCount; //how many times clicked
    long clickTimeLapse; //time of the first tap of a possible double tap
    float touchX; //x and y when pressed
    float touchY;
    boolean touchDown;
    /**
     * Last touch-down position in view pixels; getHoverOver reads these instead of taking
     * arguments, so they must be set before it is called.
     */
    int mx;
    int my;
    String seekText;
    int backColor;
    int seekTextColor;
    /**
     * Overwritten from the canvas size at each onDraw; the constructor's 50 only matters before
     * the first draw.
     */
    int height;//height of view
    int width;//width of view
    /**
     * Left edges in pixels of the three time-control sections, set by setDimensions.
     */
    int bulletBaseX;
    int blitzBaseX;
    int standardBaseX;

    /**
     * Pixel width of one grid column in each section.
     */
    int bulletSeekW;
    int blitzSeekW;
    int standardSeekW;

    //diameter of the seek circles
    int drawWidth;

    /**
     * Y of rating row 0, the chart's bottom line; each row sits seekHeight pixels above the
     * previous one.
     */
    int baseHeightBottom;
    int baseHeightTop;
    int seekHeight;//pixels per rating row


    /**
     * Values of displayType. drawSeek, onLongClickOnSeek and onTouchEvent compare against these,
     * so any value other than 0, 1 or 2 hides every seek and blocks selection.
     */
    static int aSeeks = 0;
    static int cSeeks = 2;
    static int hSeeks = 1;
    SeekViewAndroid myView;
    /**
     * Double-tap tracking: taps counted since the window opened, window length in milliseconds,
     * and the index of the seek hit by the first tap.
     */
    int doubleTapClicks;
    int doubleTapDuration;
    String doubleTapIndex;
    GestureDetector gestureDetector;

    public SeekViewAndroid(Context context,seekGraphData sg,ConcurrentLinkedQueue<OutputDataClass> cq,int _displayType) {
        super(context);

        queue = cq;

        //0 = all
        //1 = human
        //2 = computers
        displayType = _displayType;//displayType is the kind of seeks we are supposed to show

        clickCount = 0;
        clickTimeLapse = 0;
        touchX = 0;
        touchY = 0;
        touchDown = false;
        mx = 0;
        my = 0;
        seekText = "";
        backColor = Color.rgb(255,255,255);
        seekTextColor = Color.rgb(0,255,0);
        height = 50;
        width = 50;
        myView = this;
        setMouseListeners();
        doubleTapDuration = 1500;
        doubleTapClicks = 0;

        graphData = sg;


    }

    /**
     * Lays out the chart from the current width and height: bullet runs from 40 px to a quarter of
     * the width plus 40, blitz from there to three quarters, standard takes the rest. E.g. width
     * 800 gives edges 40, 240 and 600; if bulletW were 4, each bullet cell would be (240 - 40) / 4
     * = 50 px wide.
     */
    void setDimensions()
    {
        //draw space for graph
        bulletBaseX = 40;
        blitzBaseX = width/4 + 40;
        standardBaseX = width *3 / 4;

        baseHeightBottom = height;
        baseHeightTop = (int) getPixelsByDensity(60);

        // Keeps at least 150 px of bottom line position so rows don't collapse on very short
        // views.
        if (baseHeightBottom < 150) baseHeightBottom = 150;
        // Below a width of 80 the quarter split would leave bullet under 20 px, so fixed edges are
        // used instead.
        if (blitzBaseX < 60)
        {
            blitzBaseX = 60;
            standardBaseX = 150;
        }

        // Pixels per rating row: the space between the top margin and the bottom line split into
        // seekGraphData.height rows, with integer division leaving any spare pixels unused.
        seekHeight = (baseHeightBottom - baseHeightTop) / seekGraphData.height ;

        bulletSeekW = (blitzBaseX - bulletBaseX)/ graphData.bulletW ;
        blitzSeekW  = (standardBaseX - blitzBaseX)/ graphData.blitzW ;
        standardSeekW = (width - standardBaseX)/ graphData.standardW;

        //set drawing circle dimension
        drawWidth = bulletSeekW;
        // The diameter is the smallest cell side across all three sections, so one circle size
        // fits inside every cell in both directions.
        if (seekHeight <  drawWidth) drawWidth = seekHeight;
        if (blitzSeekW <  drawWidth) drawWidth = blitzSeekW;
        if (standardSeekW <  drawWidth) drawWidth = standardSeekW;

    }

    /**
     * Converts density-independent units to pixels, but treats a view wider than 1000 or taller
     * than 800 pixels as density at least 2, so text grows on large low-density screens. E.g. 16
     * at density 1.5 gives 24 px, or 32 px on a 1200-wide view. It reads the width and height
     * fields, so results follow the last onDraw.
     */
    float getPixelsByDensity(float p)
    {
        float d = getResources().getDisplayMetrics().density;
        if (d < 2.0f) {
            if (width > 1000 || height > 800)
                d = 2.0f;
        }

        return d * p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {

            //draw
            setBackgroundColor(backColor);

            // bulletBaseX here still holds the previous draw's value, 0 on the first draw. 250 px
            // are left below the chart for labels and seek text, or 200 when the chart would be
            // wider than tall.
            width = canvas.getWidth() - bulletBaseX;
            height = canvas.getHeight() - 250;
            if (height < width) height = canvas.getHeight() - 200;
            setDimensions();

            //draw help hint in the top region
            mPaint.setTextSize(getPixelsByDensity(16));
            int color1 = Color.rgb(0,0,0);
            mPaint.setColor(color1);
            canvas.drawText("Tap for info/Double Tap selects.",125, (float) (getPixelsByDensity(16)*1.3),mPaint);


            //left box
            mPaint.setTextSize(getPixelsByDensity(12));
            canvas.drawLine(blitzBaseX,0,blitzBaseX,baseHeightBottom,mPaint);
            //middle box
            canvas.drawLine(standardBaseX,0,standardBaseX,baseHeightBottom,mPaint);


            //draw axis labels
            canvas.drawText("Rating", 0, 30,mPaint);
            canvas.drawText("Time", canvas.getWidth()-75, baseHeightBottom+20,mPaint);

            //write rating marks on y axis
            canvas.drawText(" 1000",0, (float) baseHeightBottom - seekGraphData.getHeightAt(1000) * seekHeight + 18,mPaint);
            canvas.drawText(" 1500",0, (float) baseHeightBottom - seekGraphData.getHeightAt(1500) * seekHeight + 18,mPaint);
            canvas.drawText(" 2000",0, (float) baseHeightBottom - seekGraphData.getHeightAt(2000) * seekHeight + 18,mPaint);
            canvas.drawText(" 2500",0, (float) baseHeightBottom - seekGraphData.getHeightAt(2500) * seekHeight + 18,mPaint);


            //draw bullet seeks
            for (int i=0; i < (seekGraphData.height + 1) * graphData.bulletW; i++)
            {
                // Cells are stored row by row: column is i mod bulletW and row is i / bulletW, so
                // with bulletW 3 cell 7 is column 1 of row 2. The loop covers rows 0 through
                // seekGraphData.height.
                if (graphData.bulletGrid[i] != null)
                {
                    //yDim is row position, xDim is column position
                    int xDim = i - i / graphData.bulletW * graphData.bulletW;
                    int yDim = i / graphData.bulletW;

                    if (xDim < 0) xDim = 0;
                    if (yDim < 0) yDim = 0;

                    drawSeek(canvas,graphData.bulletGrid[i].col,graphData.bulletGrid[i].compCol,bulletBaseX,xDim,yDim,
                            bulletSeekW,seekHeight,graphData.bulletGrid[i].rated,graphData.bulletGrid[i].computer,graphData.bulletGrid[i].onNotify);
                }
            }

            //draw blitz seeks
            for (int i=0; i < (seekGraphData.height + 1) * graphData.blitzW; i++)
            {
                // Same row-by-row cell layout as the bullet grid, using blitzW.
                if (graphData.blitzGrid[i] != null)
                {
                    //yDim is row position, xDim is column position
                    int xDim = i - i / graphData.blitzW * graphData.blitzW;
                    int yDim = i / graphData.blitzW;

                    if (xDim < 0) xDim = 0;
                    if (yDim < 0) yDim = 0;

                    drawSeek(canvas,graphData.blitzGrid[i].col,graphData.blitzGrid[i].compCol,blitzBaseX,xDim,yDim,
                            blitzSeekW,seekHeight,graphData.blitzGrid[i].rated,graphData.blitzGrid[i].computer,graphData.blitzGrid[i].onNotify);
                }
            }

            //draw standard seeks
            for (int i=0; i < (seekGraphData.height + 1) * graphData.standardW; i++)
            {
                // Same row-by-row cell layout, using standardW.
                if (graphData.standardGrid[i] != null)
                {
                    //yDim is row position, xDim is column position
                    int xDim = i - i / graphData.standardW * graphData.standardW;
                    int yDim = i / graphData.standardW;

                    if (xDim < 0) xDim = 0;
                    if (yDim < 0) yDim = 0;

                    drawSeek(canvas,graphData.standardGrid[i].col,graphData.standardGrid[i].compCol,standardBaseX,xDim,yDim,
                            standardSeekW,seekHeight,graphData.standardGrid[i].rated,graphData.standardGrid[i].computer,graphData.standardGrid[i].onNotify);
                }
            }

            // Crosshair through the touch point while the finger is down; onTouchEvent clears
            // touchDown on ACTION_UP.
            if (touchDown)
            {
                mPaint.setColor(color1);
                canvas.drawLine(0,touchY,width,touchY,mPaint);
                canvas.drawLine(touchX,0,touchX,height,mPaint);
            }

            mPaint.setColor(seekTextColor);
            mPaint.setTextSize(getPixelsByDensity(14));
            // The selected seek's text goes 50 px plus one text height below the bottom line, in
            // the colour onTouchEvent chose.
            canvas.drawText(seekText, 10, baseHeightBottom + 50 + getPixelsByDensity(14),mPaint);

            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.FILL);
            int textSize = (int) getPixelsByDensity(12);
            mPaint.setTextSize(textSize);
            mPaint.setColor(Color.WHITE);


        }
        catch (Exception e)
        {
        }
    }

    /**
     * A computer seek is drawn only when showing all or computers, a human seek only when showing
     * all or humans; anything else returns before drawing.
     */
    void drawSeek(Canvas canvas, int col,int compCol,int base,int xDim,int yDim,int w,int h, String rated,boolean computer,boolean notify)
    {
        try {

            //skip seeks hidden by the display filter
            if (computer == true && (displayType == cSeeks || displayType == aSeeks))
            {

            }
            else
            if (computer == false && (displayType == hSeeks || displayType == aSeeks))
            {

            }
            else return;

            drawSeekCircle(canvas, col, compCol,base, xDim, yDim, w, h, rated, computer,notify);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Centres the circle horizontally in its cell (base + column × cell width + half a cell) and
     * vertically on its row line, counting up from baseHeightBottom. E.g. base 240, column 2,
     * width 50, row 3, row height 20 and bottom 500 give centre (365, 440). A non-zero compCol
     * replaces col as the fill colour.
     */
    void drawSeekCircle(Canvas canvas, int col,int compCol,int baseX,int xDim,int yDim,int seekW,int seekH, String rated,boolean computer,boolean notify)
    {

        try {

            mPaint.setColor(col);

            //draw seek circle
            if (compCol == 0) {
                if (computer) {
                    canvas.drawCircle(baseX + xDim * seekW + seekW / 2, (float) baseHeightBottom - yDim * seekH, drawWidth * 1.0f / 2.0f, mPaint);
                } else {
                    canvas.drawCircle(baseX + xDim * seekW + seekW / 2, (float) baseHeightBottom - yDim * seekH, drawWidth * 1.0f / 2.0f, mPaint);
                }
            } else {
                mPaint.setColor(compCol);
                canvas.drawCircle(baseX + xDim * seekW + seekW / 2, (float) baseHeightBottom - yDim * seekH, drawWidth * 1.0f / 2.0f, mPaint);
            }

            // Unrated seeks ("u") get a white centre of radius one third of the diameter, leaving
            // a ring in the seek colour.
            if (rated.equals("u") && compCol == 0) {
                //unrated: draw a white circle inside

                mPaint.setColor(Color.WHITE);
                if (computer) {
                    canvas.drawCircle(baseX + xDim * seekW + seekW / 2, (float) baseHeightBottom - yDim * seekH, drawWidth / 3.0f, mPaint);
                } else {
                    canvas.drawCircle(baseX + xDim * seekW + seekW / 2, (float) baseHeightBottom - yDim * seekH, drawWidth / 3.0f, mPaint);
                }
            }
            else if (rated.equals("u") && compCol != 0) {
                //unrated: draw a white circle inside

                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(baseX + xDim * seekW + seekW / 2, (float) baseHeightBottom - yDim * seekH, drawWidth / 3.0f, mPaint);
            }

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Maps (mx, my) back to a seek by inverting drawSeekCircle's geometry: choose the section by
     * x, choose a row by y, then require the touch to be within a radius of the circle's centre
     * horizontally and of its row line vertically. Returns null on a miss, an empty cell, or any
     * exception such as an index outside the grid.
     */
    seekInfo getHoverOver()
    {
        //What seek are we hovering over
        if (my > baseHeightBottom + blitzSeekW*2) return null;

        try {

            int xDim = 0; int yDim = 0;
            // Left of the blitz edge is bullet, strictly between the blitz and standard edges is
            // blitz, and everything else, including exactly on the blitz edge, is standard.
            if (mx < blitzBaseX) {
                //bullets
                xDim = (mx - bulletBaseX) / bulletSeekW;
                // Picks the highest row line no more than a radius above the touch: with
                // seekHeight 20, radius 8, bottom 500 and my 462, (38 + 8) / 20 = 2, row 2's line
                // at y 460.
                yDim = (baseHeightBottom - my + drawWidth/2)/ seekHeight;
                // Touches below the bottom line snap to row 0; the first check already bounds how
                // far below they can be.
                if (my > baseHeightBottom) yDim = 0;

                // Edges of the circle's horizontal span, centred on the cell the same way
                // drawSeekCircle places it.
                int higher = (xDim * bulletSeekW + drawWidth/2  + bulletSeekW/2 + bulletBaseX );
                int lower  = (xDim * bulletSeekW - drawWidth/2  + bulletSeekW/2 + bulletBaseX);
                if (higher < mx) return null;
                if (lower  > mx) return null;

                // If subtracting half the diameter still gives the same row, the touch is more
                // than a radius above the row line, so it misses the circle. It rounds down, as
                // the value is negative for a touch on the bottom row's circle.
                lower =  Math.floorDiv(baseHeightBottom - my - drawWidth/2, seekHeight);
                // In the example, floorDiv(30, 20) = 1, not 2, so the touch counts; at my 450 both
                // give 2 and it misses.
                if (yDim ==  lower) return null;
                // Same row-by-row index that onDraw uses to read the grid.
                return graphData.bulletGrid[xDim + yDim * graphData.bulletW];
            }
            else
            if (mx > blitzBaseX && mx < standardBaseX) {
                //blitz
                xDim = (mx - blitzBaseX) / blitzSeekW;
                if (xDim < 0) xDim = 0;
                yDim = (baseHeightBottom - my + drawWidth/2)/ seekHeight;
                if (my > baseHeightBottom) yDim = 0;

                int higher = (xDim * blitzSeekW + drawWidth/2  + blitzSeekW/2 + blitzBaseX);
                int lower  = (xDim * blitzSeekW - drawWidth/2  + blitzSeekW/2 + blitzBaseX);
                if (higher < mx) return null;
                if (lower  > mx) return null;

                // Same vertical miss test as the bullet branch.
                lower =  Math.floorDiv(baseHeightBottom - my - drawWidth/2, seekHeight);
                if (yDim ==  lower) return null;
                return graphData.blitzGrid[xDim + yDim * graphData.blitzW];

            }
            else{
                //standard
                xDim = (mx - standardBaseX) / standardSeekW;
                if (xDim < 0) xDim = 0;
                yDim = (baseHeightBottom - my + drawWidth/2)/ seekHeight;
                if (my > baseHeightBottom) yDim = 0;

                int higher = (xDim * standardSeekW + drawWidth/2  + standardSeekW/2 + standardBaseX);
                int lower  = (xDim * standardSeekW - drawWidth/2  + standardSeekW/2 + standardBaseX);
                if (higher < mx) return null;
                if (lower  > mx) return null;

                // Same vertical miss test as the bullet branch.
                lower =  Math.floorDiv(baseHeightBottom - my - drawWidth/2, seekHeight);
                if (yDim ==  lower) return null;
                return graphData.standardGrid[xDim + yDim * graphData.standardW];
            }


        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Selection in onTouchEvent and onLongClickOnSeek reads displayType too, so newly hidden seeks
     * also stop being selectable.
     */
    void setDisplayType(int value)
    {
        displayType = value;
        invalidate();
    }

    //play the seek under the touch point
    public boolean onLongClickOnSeek(View v)
    {
        //is there a seek under the touch point
        seekInfo hover = getHoverOver();

        // Applies the same filter as drawSeek, so a seek that isn't drawn can't be played even if
        // its cell is hit.
        if (hover != null)
        {
            //computer check
            if (hover.computer == true && (displayType == cSeeks || displayType == aSeeks))
            {

            }
            else
            if (hover.computer== false && (displayType == hSeeks || displayType == aSeeks))
            {

            }
            else{
                //this seek type is hidden by the display filter so we cannot play it
                return true;
            }
        }

        if (hover != null) {
            invalidate();
            postInvalidate();

            // E.g. index 12 gives "$play 12\n" when the FICS setting is on, otherwise "multi play
            // 12\n".
            String seekAction = "play " + hover.index + "\n";
            if (MainActivity.mySettings.fics == true) seekAction = '$' + seekAction;
            else seekAction = "multi " + seekAction;
            OutputDataClass odc = new OutputDataClass();
            odc.sendData = seekAction;
            //write to console
            queue.add(odc);
            // Fades the whole view in from transparent as visible feedback that the command was
            // queued.
            ObjectAnimator iv = ObjectAnimator.ofFloat(this, View.ALPHA, 0f,1f);
            iv.start();

        }
        return true;//consume touch event
    }


    void setMouseListeners()
    {
        gestureDetector = new GestureDetector(this.getContext(),this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        int type = event.getAction();


        // Only ACTION_DOWN continues past this switch; lifting the finger only hides the
        // crosshair, and every other action is consumed with no effect.
        switch (type)
        {
            case MotionEvent.ACTION_CANCEL:
                return true;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_OUTSIDE: return true;
            case MotionEvent.ACTION_POINTER_DOWN: return true;
            case MotionEvent.ACTION_POINTER_UP: return true;
            case MotionEvent.ACTION_UP:
                {
                    touchDown = false;
                    invalidate();
                    postInvalidate();
                    long newTime = System.currentTimeMillis();
                    return true;
                }
            default:
                return true;
        }


        float height2 = (float) (getPixelsByDensity(16)*1.5);

        if (event.getY() < height2)
        {
            //console filters

            height2 = getWidth();

            int tenth = getWidth()/10;


        }


        // The first tap opens a timing window; a third tap, or a tap more than doubleTapDuration
        // (1500 ms) after the window opened, starts over as a first tap. E.g. taps at 0 and 800 ms
        // reach count 2, while a tap at 2000 ms resets to count 1.
        if (doubleTapClicks == 0)
        {
            clickTimeLapse = System.currentTimeMillis();
        }
        doubleTapClicks++;
        if (doubleTapClicks > 2) {
            doubleTapClicks = 1;
            doubleTapIndex = "";
            clickTimeLapse = System.currentTimeMillis();
        }
        long newTime = System.currentTimeMillis();
        if (newTime - clickTimeLapse >  doubleTapDuration)
        {
            doubleTapIndex = "";
            doubleTapClicks = 1;
            clickTimeLapse = System.currentTimeMillis();
        }
        clickCount++;

        // Stored for getHoverOver and for the crosshair drawn by onDraw.
        mx = (int) event.getX();
        my = (int) event.getY();
        touchX = mx;
        touchY = my;
        touchDown = true;
        seekInfo hover = getHoverOver();

        // Touching a seek hidden by the filter is consumed without changing the shown text or the
        // remembered seek.
        if (hover != null)
        {
            postInvalidate();
            //computer check
            if (hover.computer == true && (displayType == cSeeks || displayType == aSeeks))
            {

            }
            else
            if (hover.computer == false && (displayType == hSeeks || displayType == aSeeks))
            {

            }
            else{
                //this seek type is hidden by the display filter so we cannot play it
                return true;
            }
        }

        // A touch on empty space forgets any pending first tap.
        if (hover == null) {
            invalidate();
            postInvalidate();
            resetDoubleTapState();//clear the doubletap buffer
        }

        if (hover != null)
        {

            seekText = hover.seekText;
            // Human seeks whose wild value is "0" show their text in black; all others use the
            // seek's own colour.
            if (hover.computer == false && hover.wild.equals("0"))
            {
                //we need to display textseek in black
                seekTextColor = Color.rgb(0,0,0);
            }
            else  {
                seekTextColor = hover.col;
            }
            invalidate();
            postInvalidate();
            // A second tap counts as a double tap only on the same non-empty seek index; tapping a
            // different seek makes this the new first tap, so tapping seek 12 then seek 15 leaves
            // 15 waiting for its second tap.
            if (doubleTapClicks == 2) {
                if (hover.index.equals(doubleTapIndex) && doubleTapIndex.equals("") == false)
                {
                    onDoubleTap(null);
                    resetDoubleTapState();
                }
                else{
                    doubleTapClicks = 1;
                    clickTimeLapse = System.currentTimeMillis();
                    doubleTapIndex = hover.index;
                }
            }
            else
            if (doubleTapClicks == 1)
            {
                doubleTapIndex = hover.index;
            }
            return true;
        }
        else{

            // Tapping off a seek clears any shown seek text; either way the tap is consumed.
            if (seekText.equals("") == false)
            {
                seekText = "";
                invalidate();
                postInvalidate();
                resetDoubleTapState();//clear the doubletap buffer
                return true;
            }
            else{

                resetDoubleTapState();//clear the doubletap buffer
                return true;
            }
        }

    }

    /**
     * Returns tracking to no taps; the zero time is replaced by the next first tap's time.
     */
    void resetDoubleTapState()
    {
        doubleTapClicks = 0;
        clickTimeLapse = 0;

        doubleTapIndex = "";
    }


    /**
     * Plays the seek under the last touch point; onTouchEvent calls this directly with a null
     * event, so e is never read.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {

        invalidate();
        onLongClickOnSeek(null); //double click
        return false;
    }

    /**
     * The remaining GestureDetector callbacks only report whether the event is consumed.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

}
