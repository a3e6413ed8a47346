/*
 * Builds a horizontal row of three TextViews (left, separator and right) from styled attributes
 * read once in the constructor. Each part takes its own colour, size and style attribute and falls
 * back to the shared one. Only the left and right texts can be changed later.
 */
package com.zaltafen.androidutils.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltafen.androidutils.R;

/**
 * Shows two numbers around a separator, e.g. minutes ":" seconds. Colour, size and style are
 * set for all parts (textColor, textSize, textStyle) or per part (left.., separator.., right..).
 */
public class NumericDisplayView extends LinearLayout {

    private final TextView mLeft, mSeparator, mRight;

    public NumericDisplayView(Context context) {
        this(context, null);
    }

    public NumericDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Defaults come from the Widget_NumericDisplayView style when the layout sets none.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumericDisplayView, 0,
                R.style.Widget_NumericDisplayView);
        // Parts are added in call order, so this order fixes their left-to-right placement.
        mLeft = part(a, R.styleable.NumericDisplayView_leftText, R.styleable.NumericDisplayView_leftTextColor,
                R.styleable.NumericDisplayView_leftTextSize, R.styleable.NumericDisplayView_leftTextStyle);
        mSeparator = part(a, R.styleable.NumericDisplayView_separator,
                R.styleable.NumericDisplayView_separatorTextColor,
                R.styleable.NumericDisplayView_separatorTextSize,
                R.styleable.NumericDisplayView_separatorTextStyle);
        mRight = part(a, R.styleable.NumericDisplayView_rightText, R.styleable.NumericDisplayView_rightTextColor,
                R.styleable.NumericDisplayView_rightTextSize, R.styleable.NumericDisplayView_rightTextStyle);
        // Recycled only after all three parts have read their attributes.
        a.recycle();
    }

    private TextView part(TypedArray a, int text, int color, int size, int style) {
        TextView view = new TextView(getContext());
        view.setText(a.getText(text));
        ColorStateList colors = a.getColorStateList(color);
        if (colors == null)
            colors = a.getColorStateList(R.styleable.NumericDisplayView_textColor);
        if (colors != null)
            view.setTextColor(colors);
        // Size falls back to the shared textSize, then to 0, and a size of 0 or less keeps the
        // TextView's default; for example, with no leftTextSize and no textSize, the left part
        // keeps the system size.
        float textSize = a.getDimension(size, a.getDimension(R.styleable.NumericDisplayView_textSize, 0));
        if (textSize > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Style values 1, 2 and 3 pick bold, italic and light, and any other value, including the
        // fallback 0, keeps the default typeface.
        switch (a.getInt(style, a.getInt(R.styleable.NumericDisplayView_textStyle, 0))) {
            case 1: view.setTypeface(Typeface.DEFAULT_BOLD); break;
            case 2: view.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC)); break;
            case 3: view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL)); break;
        }
        addView(view);
        return view;
    }

    public void setLeftText(CharSequence text) {
        mLeft.setText(text);
    }

    public void setRightText(CharSequence text) {
        mRight.setText(text);
    }
}
