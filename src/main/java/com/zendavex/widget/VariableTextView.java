package com.zendavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.velbenix.app.AppContext;
import com.zendavex.common.StringUtils;

public class VariableTextView extends TextView {
	public VariableTextView(Context context) {
		super(context);
		init(context);
	}

	public VariableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VariableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs from every constructor, so each view gets the shared "textSize" setting applied once,
	 * whether created in code or inflated.
	 */
	private void init(Context context) {
		float textSize = getTextSize();
		try {
			float dimensTextSize = StringUtils.toInt(((AppContext) context
					.getApplicationContext()).getProperty("textSize"));
			// The setting is added, in pixels, as an offset to the layout's size rather than
			// replacing it.
			textSize += dimensTextSize;
		} catch (Exception e) {
			// without a usable "textSize" setting the size stays unchanged
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
