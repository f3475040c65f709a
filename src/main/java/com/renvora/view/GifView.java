/*
 * Decodes a GIF from a raw resource into a Movie and sizes the view to the movie plus padding.
 * Each draw picks the frame from uptime elapsed since the first draw, taken modulo the GIF's
 * duration. It scales the frame uniformly to fit, centres it in the padded area, then schedules
 * the next draw, so redrawing continues as long as a movie is set.
 */
package com.renvora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource, looping, scaled to fit the view.
 */
public class GifView extends View {

    /**
     * Used when a GIF reports zero duration, so the modulo below never divides by zero.
     */
    private static final int DEFAULT_DURATION_MS = 1000;

    private Movie movie;
    /**
     * Zero means not started yet; the first draw stores its own time here.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
        // Movie frames are drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Starts playing the GIF in the raw resource.
     */
    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            // Movie.decodeStream returns null for data it cannot decode; measuring then falls back
            // to the superclass and drawing skips.
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Nothing left to read.
            }
        }
        // Reset so a new GIF plays from its first frame; a relayout is requested because the size
        // follows the movie.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION_MS;
        // For example, duration 800 ms and 2100 ms elapsed give frame time 500.
        movie.setTime((int) ((now - movieStart) % duration));
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a 200x100 area and a 100x100 movie give scale 1 and a horizontal offset of
        // 50.
        float scale = Math.min((float) width / movie.width(), (float) height / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (width - movie.width() * scale) / 2f,
                getPaddingTop() + (height - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
