/*
 * Renders one paragraph of board content in an outlined text view. Its padding, line spacing, text
 * size and line height come from the item's text parameters. The item type decides whether the
 * view fills its parent or wraps its height. After the next layout pass, a one-shot listener logs
 * the view's measured size.
 */
package com.beltatra.tici.module.holder;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import app.text.TextParams;
import app.media.util.AppContext;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.IBoardContentItem;
import com.beltatra.tici.module.custom.StrokeTextView;

public class IdiotBoardContentItemVH extends RvBaseViewHolder<IBoardContentItem> {
    public final StrokeTextView contentView;
    public int horizontalPadding;

    public static final String TAG = IdiotBoardContentItemVH.class.getSimpleName();

    public IdiotBoardContentItemVH(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
        // A fixed 6dp converted to pixels once per holder. It is used for both the left and right
        // padding.
        horizontalPadding = DensityUtil.dp2px(
                AppContext.getAppContext(),
                6.0F
        );
    }

    public void bind(IBoardContentItem item) {

        if (item == null) return;

        final TextParams params = item.getParams();
        if (params != null) {
            final float paragraphSpacing = params.getLineSpacingExtra();
            final int paddingTop = params.getPaddingTop();
            final int paddingBottom = params.getPaddingBottom();
            final float fontSize = params.getTextSize();

            // Only the top and bottom padding come from the parameters. The sides always use the
            // fixed value.
            contentView.setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom);
            final float lineSpacingMultiplier = 1.0f;
            // With a multiplier of 1, lines are spaced by their normal height plus the extra
            // amount, with no scaling.
            contentView.setLineSpacing(paragraphSpacing, lineSpacingMultiplier);
            // The size is applied in raw pixels, so the parameters must already hold pixel values.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // These calls need API 28. Turning off fallback line spacing keeps fallback-font
            // glyphs from enlarging lines, so the line height set next holds. The height is
            // truncated to an int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final float lineHeight = params.getLineHeight();
                contentView.setFallbackLineSpacing(false);
                contentView.setLineHeight((int) lineHeight);
            }
        }

        final String content = item.getContent();
        final int type = item.getType();
        final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Type 1 fills the parent in both directions,
        // while every other type fills the width and wraps the height.
        if (type == 1) {
            layoutParams.width = -1;
            layoutParams.height = -1;
        } else {
            layoutParams.width = -1;
            layoutParams.height = -2;

        }
        contentView.setLayoutParams(layoutParams);
        contentView.setIncludeFontPadding(item.isIncludePad());
        contentView.setStrokeColor(R.color.black);
        contentView.setStrokeEnable(true);
        contentView.setText(content);
        // Each bind adds a new listener. It removes itself on its first callback, so it logs
        // exactly once for each bind.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Logger.errorLong(TAG, "高度 = " + contentView.getHeight() + " | 宽度 = " + contentView.getWidth() + " | paddingLeft = " + contentView.getPaddingLeft());
            }
        });

    }

}
