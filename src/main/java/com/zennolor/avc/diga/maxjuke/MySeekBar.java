/*
 * A SeekBar whose setProgress first sets 0, then the requested value, then calls onSizeChanged
 * with the current size, so each call goes through a progress change and a size-change pass.
 */
package com.zennolor.avc.diga.maxjuke;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized void setProgress(int progress) {
        super.setProgress(0);
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
