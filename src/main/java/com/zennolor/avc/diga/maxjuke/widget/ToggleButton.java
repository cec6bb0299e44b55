package com.zennolor.avc.diga.maxjuke.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ボタン番号を保持するトグルボタン
 */
public class ToggleButton extends android.widget.ToggleButton {

	/**
	 * Defaults to 0 until set; the value is only stored and has no effect on toggling.
	 */
	private int mButtonNumber;
	
	/**
	 * コンストラクタ。
	 * @param context コンテキスト。
	 * @param attrs  属性セット。
	 * @param defStyle 
	 */
	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ToggleButton(Context context) {
		super(context);
	}

	/**
	 * ボタン番号を設定。
	 * @param num ボタン番号。
	 */
	public void setButtonNumber(int num) {
		mButtonNumber = num;
	}
	
	/**
	 * ボタン番号を設定。
	 * @param num ボタン番号。
	 */
	public void setButtonNumber(Integer num) {
		// Unboxing throws NullPointerException if num is null.
		mButtonNumber = num;
	}
	
	/**
	 * ボタン番号を取得。
	 * @return ボタン番号。
	 */
	public int getButtonNumber() {
		return mButtonNumber;
	}
	
	/**
	 * ボタン番号を取得。
	 * @return ボタン番号。
	 */
	public Integer getButtonNumberInteger() {
		// Boxed on every call, so callers should compare with equals rather than ==.
		return mButtonNumber;
	}
}
