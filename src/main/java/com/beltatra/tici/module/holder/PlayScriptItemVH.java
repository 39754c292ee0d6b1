/*
 * Shows one script in a swipeable RecyclerView row, with a title line, a content line, its
 * duration and an options strip that slides in from the right and out to the right. The strip's
 * visibility is the only open or closed state the holder keeps: bind restores it from the script's
 * isOptions and isAnim flags, and taps change it through showOptions and hideOptions, which report
 * the change via onCueToggled. Click handlers exist only after setListener, which calls
 * bindClicks. Taps on root, overlay, board, shoot or remove first collapse an open strip, then
 * pass the adapter position to the listener.
 */
package com.beltatra.tici.module.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.account.UserSession;
import app.log.util.Logger;
import app.log.util.RegexUtils;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.PlayScript;

/**
 * desc ： 脚本条目的ViewHolder，展开选项区时从右侧滑入，收起选项区时向右侧滑出
 */
@SuppressWarnings("all")
public class PlayScriptItemVH extends RvBaseViewHolder<PlayScript> {

    public static final String TAG = "PlayScriptItemVH";
    public final TextView content, time;
    public final TextView title;
    public final LinearLayout options;
    public final SwipeMenuLayout swipeMenu;
    public final LinearLayout root;
    public final TextView overlay, board, shoot, remove;
    public final FrameLayout cue;
    /**
     * Null until setListener is called; every dispatch checks it before use.
     */
    public ClickListener listener;

    /**
     * Static accessor the animation listeners use to reach the strip of the holder that started
     * the animation.
     */
    public static LinearLayout getOptions(PlayScriptItemVH vh) {
        return vh.options;
    }

    /**
     * @param itemView 条目View
     */
    public PlayScriptItemVH(Context context, @NonNull View itemView) {
        super(itemView);
        swipeMenu = itemView.findViewById(R.id.sml_menu);
        root = itemView.findViewById(R.id.ll_root);
        title = itemView.findViewById(R.id.tv_title);
        content = itemView.findViewById(R.id.tv_content);
        time = itemView.findViewById(R.id.tv_time);
        options = itemView.findViewById(R.id.ll_options);
        overlay = itemView.findViewById(R.id.tv_overlay);
        board = itemView.findViewById(R.id.tv_idiot_board);
        shoot = itemView.findViewById(R.id.tv_shoot);
        Button cueButton = itemView.findViewById(R.id.btn_cue);
        cue = itemView.findViewById(R.id.fl_cue);
        remove = itemView.findViewById(R.id.tv_remove);
    }

    public void bind(PlayScript script) {
        if (script != null) {
            boolean open = script.isOptions();
            Logger.debugLong(TAG, "POSITION = " + getAdapterPosition() + " | options = " + open);
            /* 刷新是否角标状态 */
            if (open) {
                if (script.isAnim()) {
                    showOptions(true);
                } else {
                    options.setVisibility(View.VISIBLE);
                }
            } else {
                // A closed script animates out only if this recycled row still shows the strip;
                // otherwise the strip is just set GONE.
                if (options.getVisibility() == View.VISIBLE) {
                    hideOptions(false);
                } else {
                    options.setVisibility(View.GONE);
                }
            }
            // 设置文本
            String content = script.getContent();
            script.getModifiedTime();
            setTexts(content);
            time.setText(script.getDuration());
            // Swiping is turned off when getVip() is below 2 (e.g. 0 or 1) and turned on for 2 and
            // above. It is set on every bind because rows are reused.
            if (UserSession.getInstance().getVip() < 2) {
                swipeMenu.setSwipeEnable(false);
            } else {
                swipeMenu.setSwipeEnable(true);
            }
        }
    }


    /**
     * Row actions. Each callback receives the tapped view and getAdapterPosition(), which is
     * RecyclerView.NO_POSITION (-1) when the holder is not bound to an adapter position.
     */
    public interface ClickListener {

        /**
         * 整体点击监听器
         *
         * @param view     View
         * @param position 位置
         */
        void onItemClick(View view, int position);

        /**
         * 删除点击监听器
         *
         * @param view     View
         * @param position 位置
         */
        void onRemove(View view, int position);

        /**
         * 叠加点击监听器
         *
         * @param view     View
         * @param position 位置
         */
        void onOverlay(View view, int position);

        /**
         * 笨板点击监听器
         *
         * @param view     View
         * @param position 位置
         */
        void onBoard(View view, int position);

        /**
         * 拍照点击监听器
         *
         * @param view     View
         * @param position 位置
         */
        void onShoot(View view, int position);

        /**
         * 提词器点击监听器
         *
         * @param view     View
         * @param position 位置
         * @param isOpen   是否已展开角标栏
         */
        void onCueToggled(View view, int position, boolean isOpen);
    }

    /**
     * 先收起选项区，再分发整体点击事件
     */
    private void onRootClick(View view) {
        collapseIfOpen();
        if (listener != null) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    private void onRemoveClick(View view) {
        collapseIfOpen();
        // swipeMenu.quickClose() is called before onRemove, so the menu is handled before the item is
        // removed.
        swipeMenu.quickClose();
        if (listener != null) {
            listener.onRemove(view, getAdapterPosition());
        }
    }

    private void onOverlayClick(View view) {
        collapseIfOpen();
        if (listener != null) {
            listener.onOverlay(view, getAdapterPosition());
        }
    }

    private void onBoardClick(View view) {
        collapseIfOpen();
        if (listener != null) {
            listener.onBoard(view, getAdapterPosition());
        }
    }

    private void onShootClick(View view) {
        collapseIfOpen();
        if (listener != null) {
            listener.onShoot(view, getAdapterPosition());
        }
    }

    /**
     * 点击切换角标状态
     *
     * @param view 角标按钮
     */
    private void onCueClick(View view) {
        // The cue tap only toggles the strip; its listener callback is sent from showOptions or
        // hideOptions.
        toggleOptions();
    }

    /**
     * 选项区处于展开状态时将其收起
     */
    public final void collapseIfOpen() {
        // GONE means closed. Any other visibility, including VISIBLE during a slide-out, triggers
        // hideOptions.
        if (options.getVisibility() == View.VISIBLE) {
            hideOptions(true);
        }
    }

    public void setListener(ClickListener listener) {
        // Handlers are installed here rather than in the constructor, so a holder whose listener
        // was never set ignores taps.
        this.listener = listener;
        bindClicks();
    }

    /**
     * 设置标题和内容显示要求：
     * 1.兼容带\n数据
     * 2.一共最多显示两行
     * 3.不带\n则检查长度，大于15，分两行显示，否则放在标题内
     *
     * @param content 内容
     */
    public final void setTexts(String content) {
        // Any exception, such as a NullPointerException from null content, is caught and printed,
        // and the views keep their earlier text.
        try {
            String titleText = "";
            String contentText = "";
            int line = content.indexOf("\n");
            // A newline starts a title only if text follows it. A trailing newline, as in "Hi\n",
            // leaves titleText empty, so the length rule below applies instead.
            if (line != -1 && line < content.length() - 1) {
                titleText = content.substring(0, line).replaceAll("\\s+", " ");
                titleText = truncate(titleText);
            }
            // contentText always holds the whole text flattened to one line, so the title's part
            // is later removed from its front by length.
            contentText = content.replaceAll("\n+", " ").replaceAll("\\s+", " ");
            if (TextUtils.isEmpty(titleText)) {
                // Without a title line, text of 15 chars or fewer becomes the title and content is
                // hidden. Longer text gives at most 30 chars to truncate for the title and the
                // rest to content. For example, 40 ASCII chars give a 30-char title and 10 content
                // chars, while 20 Chinese chars give a 15-char title and 5 content chars.
                if (contentText.length() <= 15) {
                    this.content.setVisibility(View.GONE);
                    titleText = contentText;
                    contentText = "";
                } else {
                    this.content.setVisibility(View.VISIBLE);
                    titleText = truncate(contentText.substring(0, contentText.length() <= 30 ? contentText.length() : 30));
                    contentText = contentText.substring(titleText.length());
                }
                title.setText(titleText);
                this.content.setText(contentText);
            } else {
                title.setText(titleText);
                // Example: "Hi\nthere" gives the title "Hi" and contentText "Hi there". Because
                // that is longer than the title, substring(2) shows " there" as content.
                if (contentText.length() > titleText.length()) {
                    this.content.setVisibility(View.VISIBLE);
                    contentText = contentText.substring(titleText.length());
                } else {
                    this.content.setVisibility(View.GONE);
                    contentText = "";
                }
                this.content.setText(contentText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 规范单行绘制字数，最多15个中文，非中文字符按半个计算 */
    public final String truncate(String str) {
        // Strings under 15 chars are returned whole, even if they are all wide characters.
        if (TextUtils.isEmpty(str) || str.length() < 15) {
            return str;
        }
        StringBuffer buffer = new StringBuffer();
        char[] chars = str.toCharArray();
        int count = 0;
        // Chinese chars weigh 2 and others weigh 1. Characters are appended until the weight
        // reaches 30, and the char that reaches it is kept. So 20 Chinese chars keep 15, 40 ASCII
        // chars keep 30, and a Chinese char taking the weight from 29 to 31 is still kept.
        for (char c : chars) {
            if (RegexUtils.isChineseChar(c)) {
                count += 2;
            } else {
                count += 1;
            }
            buffer.append(c);
            if (count >= 15 * 2) {
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * The strip is made visible first, then slid from one of its own widths to the right into
     * place over 100 ms. fillAfter holds the end position until onAnimationEnd clears the
     * animation.
     */
    public final void showOptions(boolean fire) {
        options.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PlayScriptItemVH.getOptions(PlayScriptItemVH.this).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        options.startAnimation(animation);
        // onCueToggled(true), with the cue view, is sent right away, before the slide finishes,
        // and only when fire is true and a listener is set.
        if (fire && listener != null) {
            listener.onCueToggled(cue, getAdapterPosition(), true);
        }
    }

    /**
     * Slides the strip from its place to one width to the right over 100 ms. It stays VISIBLE
     * until onAnimationEnd sets GONE, so a second call within those 100 ms still sees it open.
     */
    public final void hideOptions(boolean fire) {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // animation start, do nothing...
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PlayScriptItemVH.getOptions(PlayScriptItemVH.this).setVisibility(View.GONE);
                PlayScriptItemVH.getOptions(PlayScriptItemVH.this).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // you can ignore...
            }
        });
        options.startAnimation(animation);
        // onCueToggled(false) is sent as soon as the slide starts, not when the strip is gone.
        if (listener != null) {
            listener.onCueToggled(cue, getAdapterPosition(), false);
        }
    }

    /**
     * 根据角标是否展开，选择相应的动画
     */
    public final void toggleOptions() {
        // Both branches pass true, so every cue tap reports the new state to the listener.
        if (options.getVisibility() == View.GONE) {
            showOptions(true);
        } else {
            hideOptions(true);
        }
    }

    /**
     * 绑定点击事件
     */
    public final void bindClicks() {
        // Each call replaces the previous handlers on these six views instead of adding more.
        root.setOnClickListener((view) -> {
            onRootClick(view);
        });
        remove.setOnClickListener((view) -> {
            onRemoveClick(view);
        });
        overlay.setOnClickListener((view) -> {
            onOverlayClick(view);
        });
        board.setOnClickListener((view) -> {
            onBoardClick(view);
        });
        shoot.setOnClickListener((view) -> {
            onShootClick(view);
        });
        cue.setOnClickListener((view) -> {
            onCueClick(view);
        });
    }

}
