/*
 * Draws a scrolling road for the normal boost animation: a background, two vertical markings that
 * scroll downward, and a finish line. prepare must run first; it lays out the markings and parks
 * the finish line above the top edge, then starts the animation's ticking. Each draw call advances
 * the shared idleCounter on the animation and, while animState is 2, slides the finish line down
 * until it reaches mid-height and calls reachFinishLine. drawStatic renders a still frame with the
 * finish line centered on the bottom edge.
 */
package com.teltario.onboost;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.teltario.taskwidget.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SpeedWayDrawer {
    private Drawable finishLine;
    final NormalBoostAnimation animation;
    private Drawable background;
    private int mHeight;
    private int mWidth;
    /**
     * Replaced wholesale by prepare and empty until then, so draw shows no markings before it
     * runs.
     */
    private List lines;

    SpeedWayDrawer(NormalBoostAnimation animation, int width, int height) {
        this.animation = animation;
        lines = new ArrayList();
        Resources resources = animation.getContext().getResources();
        background = resources.getDrawable(R.drawable.speed_way_background);
        background.setBounds(0, 0, width, height);
        finishLine = resources.getDrawable(R.drawable.pic_finish_line);
        mWidth = width;
        mHeight = height;
    }

    private void drawLines(Canvas canvas, List list) {
        Iterator iterator = list.iterator();
        do {
            if(!iterator.hasNext()) {
                return;
            }
            SpeedLine speedline = (SpeedLine)iterator.next();
            canvas.drawRect(speedline.bounds, animation.paint);
        } while(true);
    }

    public final void draw(Canvas canvas) {
        float f;
        // States below 3 scroll 65 px per frame, others 97.5, which the int cast truncates to 97.
        if(animation.animState < 3) {
            f = 65F;
        } else {
            f = 97.5F;
        }
        int speed = (int)f;
        // Keeps the offset in [0, mHeight), so mHeight must be nonzero; e.g. height 800, counter
        // 780 and speed 65 give 45.
        animation.idleCounter = (speed + animation.idleCounter) % mHeight;
        Rect rect = new Rect(0, 0, mWidth, mHeight);
        canvas.save();
        canvas.clipRect(rect);
        background.draw(canvas);
        canvas.translate(0.0F, animation.idleCounter);
        drawLines(canvas, lines);
        // A second pass one height higher fills the gap the first pass leaves at the top, so the
        // markings wrap; at offset 0 the first pass already covers the view.
        if(animation.idleCounter > 0) {
            canvas.translate(0.0F, -mHeight);
            drawLines(canvas, lines);
        }
        canvas.restore();
        // The finish line is drawn after restore, so it is neither clipped nor shifted by the
        // scroll offset.
        if(animation.animState == 2) {
            finishLine.draw(canvas);
            Rect finishBounds = finishLine.getBounds();
            // Once the top edge reaches half the height, reachFinishLine is called; until then
            // moveDown gets the same per-frame speed as the markings.
            if(finishBounds.top >= mHeight / 2) {
                animation.reachFinishLine();
            } else {
                Rect movedBounds = NormalBoostAnimation.moveDown(finishBounds, speed);
                finishLine.setBounds(movedBounds);
            }
        }
    }

    public final void drawStatic(Canvas canvas) {
        int width = mWidth;
        int height = mHeight;
        Rect rect = new Rect(0, 0, width, height);
        canvas.save();
        canvas.clipRect(rect);
        background.draw(canvas);
        // Markings are drawn at a half-height offset and again one height above it, matching a
        // scrolled frame.
        canvas.translate(0.0F, mHeight / 2);
        drawLines(canvas, lines);
        canvas.translate(0.0F, -mHeight);
        drawLines(canvas, lines);
        canvas.restore();
        int finishHeight = finishLine.getIntrinsicHeight();
        int finishWidth = finishLine.getIntrinsicWidth();
        // Centers the finish line horizontally and on the bottom edge, so half of it hangs past
        // the bottom of the road.
        int left = rect.centerX() - finishWidth / 2;
        int top = rect.bottom - finishHeight / 2;
        int right = rect.centerX() + finishWidth / 2;
        int bottom = finishHeight / 2 + rect.bottom;
        Rect finishBounds = new Rect(left, top, right, bottom);
        finishLine.setBounds(finishBounds);
        finishLine.draw(canvas);
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getWidth() {
        return mWidth;
    }

    public final void prepare() {
        lines.clear();
        List list = new ArrayList();
        Context context = animation.getContext();
        // Each marking is half the view tall and vertically centered; e.g. width 400, height 800
        // and line width 10 give the first one left 295, top 200, right 305, bottom 600.
        int lineLength = mHeight / 2;
        int lineWidth = context.getResources().getDimensionPixelSize(R.dimen.boost_anim_line_width);
        SpeedLine speedline = new SpeedLine();
        speedline.bounds.left = mWidth * 3 / 4 - lineWidth / 2;
        speedline.bounds.top = (mHeight - lineLength) / 2;
        speedline.bounds.right = lineWidth + speedline.bounds.left;
        speedline.bounds.bottom = lineLength + speedline.bounds.top;
        list.add(speedline);
        SpeedLine speedline1 = new SpeedLine();
        // The second marking sits on the quarter-width line, mirroring the first.
        speedline1.bounds.left = mWidth / 4 - lineWidth / 2;
        speedline1.bounds.top = (mHeight - lineLength) / 2;
        speedline1.bounds.right = lineWidth + speedline1.bounds.left;
        speedline1.bounds.bottom = lineLength + speedline1.bounds.top;
        list.add(speedline1);
        lines = list;
        int finishHeight = finishLine.getIntrinsicHeight();
        int finishWidth = finishLine.getIntrinsicWidth();
        // The finish line starts horizontally centered with its bottom at 0, fully above the view,
        // so draw slides it in from the top.
        finishLine.setBounds((mWidth - finishWidth) / 2, -finishHeight, (finishWidth + mWidth) / 2, 0);
        // Ticking starts only after layout, so the first tick sees the prepared markings and
        // finish line.
        animation.startTicking();
    }
}
