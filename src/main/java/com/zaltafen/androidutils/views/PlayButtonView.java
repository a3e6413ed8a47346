/*
 * Switches one inflated layout between an image button and a progress view. setPlaying shows the
 * play or stop image and hides the progress. setBuffering hides the button but leaves mPlaying as
 * it was, so isPlaying still reports the last playing state. The source string is only stored for
 * callers.
 */
package com.zaltafen.androidutils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltafen.androidutils.R;

/**
 * Play/stop button for an audio source: shows playImage when stopped, stopImage when playing and
 * a progress while buffering. src holds the source (a URL).
 */
public class PlayButtonView extends FrameLayout {

    private final ImageView mButton;
    private final View mProgress;
    private final Drawable mPlayImage, mStopImage;
    private boolean mPlaying;
    private String mSource;

    public PlayButtonView(Context context) {
        this(context, null);
    }

    public PlayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pbv__layout, this, true);
        mButton = (ImageView) findViewById(R.id.pbt__button);
        mProgress = findViewById(R.id.pbt__progress);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayButtonView);
        mPlayImage = a.getDrawable(R.styleable.PlayButtonView_playImage);
        mStopImage = a.getDrawable(R.styleable.PlayButtonView_stopImage);
        mSource = a.getString(R.styleable.PlayButtonView_src);
        a.recycle();
        // Starts in the stopped state, showing playImage with the progress hidden.
        setPlaying(false);
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
        // When the attribute isn't set the drawable is null, and the button shows no image.
        mButton.setImageDrawable(playing ? mStopImage : mPlayImage);
        mButton.setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setBuffering() {
        // INVISIBLE keeps the button counted in layout, so the frame's measured size doesn't
        // change while buffering.
        mButton.setVisibility(INVISIBLE);
        mProgress.setVisibility(VISIBLE);
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }
}
