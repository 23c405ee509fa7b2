/*
 * Dims the whole activity except a hole over a target view and places a hint view beside it.
 * Builder configures a private GuideView, and build adds the hint as its child. show attaches the
 * overlay to the activity's decor view and hide removes it, so the context must be an Activity.
 * Each layout positions the hint from the target's window location, and onDraw fills the overlay
 * with an even-odd path that leaves the target's rectangle or circle unpainted.
 */
package com.example.yzker.lazy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A first-run hint: an overlay of bgColor over the whole activity that leaves the target view
 * clear and shows a custom view beside it. A tap on the overlay calls the OnClickCallback.
 */
public class GuideView extends FrameLayout {

    public enum Direction {LEFT_BOTTOM, BOTTOM, RIGHT_TOP}

    public enum MyShape {RECTANGULAR, CIRCULAR}

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private View customGuideView;
    private Direction direction;
    private MyShape shape;
    private int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private GuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this call the overlay would paint nothing.
        setWillNotDraw(false);
    }

    /**
     * The target's rectangle in this overlay's coordinates.
     */
    private RectF targetRect() {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Both locations are window coordinates, so their difference is the target's offset in
        // this view; e.g. a target at (300, 500) and an overlay at (0, 75) give a top-left of
        // (300, 425).
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        return new RectF(left, top, left + targetView.getWidth(), top + targetView.getHeight());
    }

    public void show() {
        // Guarded because addView throws for a view that already has a parent, so a second show
        // does nothing.
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (customGuideView == null) {
            return;
        }
        RectF target = targetRect();
        int w = customGuideView.getMeasuredWidth();
        int h = customGuideView.getMeasuredHeight();
        float x;
        float y;
        if (direction == Direction.LEFT_BOTTOM) {
            // LEFT_BOTTOM puts the hint's right edge at the target's left, below its top edge
            // line; RIGHT_TOP puts its left edge at the target's right, above it; any other
            // direction, null included, centres it under the target.
            x = target.left - w;
            y = target.bottom;
        } else if (direction == Direction.RIGHT_TOP) {
            x = target.right;
            y = target.top - h;
        } else {
            x = target.centerX() - w / 2f;
            y = target.bottom;
        }
        // Kept inside the overlay, so a target that reaches the edge still shows its hint.
        int cx = (int) Math.max(0, Math.min(x, getWidth() - w));
        // Like cx: a 200-wide hint at x = 1000 in a 1080-wide overlay moves to 880, a negative
        // value moves to 0, and a hint larger than the overlay ends at 0.
        int cy = (int) Math.max(0, Math.min(y, getHeight() - h));
        customGuideView.layout(cx, cy, cx + w, cy + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF target = targetRect();
        path.reset();
        // With EVEN_ODD, the area inside both the full rectangle and the target shape counts as
        // outside and stays unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == MyShape.CIRCULAR) {
            // The circle's size comes from radius alone, around the target's centre, not from the
            // target's bounds; the rectangle uses radius only to round its corners.
            path.addCircle(target.centerX(), target.centerY(), radius, Path.Direction.CW);
        } else {
            path.addRoundRect(target, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            guideView.paint.setColor(bgColor);
            return this;
        }

        public Builder setOnclickListener(final OnClickCallback callback) {
            guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClickedGuideView();
                }
            });
            return this;
        }

        public GuideView build() {
            if (guideView.customGuideView != null) {
                guideView.addView(guideView.customGuideView);
            }
            return guideView;
        }
    }
}
