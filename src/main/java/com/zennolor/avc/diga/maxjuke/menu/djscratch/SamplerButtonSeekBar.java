/*
 * Seek bar that ignores all touch input, so its progress moves only through setProgress calls from
 * code; onTouchEvent returns false, leaving each event unconsumed. The three constructors just
 * pass arguments to SeekBar.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SamplerButtonSeekBar extends SeekBar {

    public SamplerButtonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SamplerButtonSeekBar(Context context) {
        super(context);
    }

    public SamplerButtonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
