/*
 * A compound row that inflates a layout holding a title text, a content text and two divider lines
 * into this LinearLayout, then fills them from XML attributes. Every constructor ends in the
 * three-argument one, which inflates, looks up the four child views and only then applies
 * attributes, because the setters write straight into those children. After construction, callers
 * change the texts through the String or string-resource setters; divider visibility is set only
 * from the line_display attribute.
 */
package com.beltatra.tici.widgets.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.log.util.Logger;

import com.beltatra.tici.R;

public class LabelTextView extends LinearLayout {

    public static final String TAG = LabelTextView.class.getSimpleName();

    public View rootView;
    public TextView titleView;
    public TextView contentView;
    public View topLine;
    public View bottomLine;

    public LabelTextView(@NonNull Context context)
    {
        this(context, null);
    }

    public LabelTextView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LabelTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // View.inflate with this as root attaches the inflated children to this view and returns
        // it, so rootView is the widget itself and the lookups below search its new children.
        rootView = View.inflate(context, R.layout.view_label_text_view_layout, this);

        titleView = rootView.findViewById(R.id.tv_label_title);
        contentView = rootView.findViewById(R.id.tv_label_content);
        topLine = rootView.findViewById(R.id.v_label_top_line);
        bottomLine = rootView.findViewById(R.id.v_label_bottom_line);

        applyAttributes(context, attrs);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setLineDisplay(int display)
    {
        Logger.infoLong(TAG, "设置分割线 = " + display);
        // Codes: 1 shows both lines, 2 only the top, 3 only the bottom; any other value, including
        // the 0 default read in applyAttributes, hides both.
        switch (display)
        {
            case 1:
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
                break;
            case 3:
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                break;
            default:
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Being final, it cannot be overridden by a subclass while it runs from the constructor; with
     * null attrs the children keep the texts and line visibility from the layout.
     */
    public final void applyAttributes(Context context, AttributeSet attrs)
    {
        if(null == attrs) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
        // getIndexCount covers only attributes actually set in the XML, so an unset line_display
        // never reaches setLineDisplay and the lines keep their layout visibility.
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++)
        {
            int attr = ta.getIndex(i);
            if(attr == R.styleable.LabelTextView_title_text)
            {
                setTitle(ta.getString(attr));
            }
            else if (attr == R.styleable.LabelTextView_content_text)
            {
                setContent(ta.getString(attr));
            }
            else if(attr == R.styleable.LabelTextView_line_display)
            {
                setLineDisplay(ta.getInt(attr, 0));
            }
        }
        // Recycling hands the TypedArray back for reuse, so it must not be read after this.
        ta.recycle();
    }

    public void setContent(String messageText)
    {
        contentView.setText(messageText);
    }

    public void setTitle(String messageText)
    {
        titleView.setText(messageText);
    }

    public void setContent(@StringRes int resId)
    {
        contentView.setText(resId);
    }

    public void setTitle(@StringRes int resId)
    {
        titleView.setText(resId);;
    }

}
