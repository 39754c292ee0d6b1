/*
 * Bottom-anchored share sheet that inflates its layout in the constructor, keeps the navigation
 * bar hidden, and turns each button tap into a listener callback. The constructor sets immersive
 * flags, sets the content view, sizes and animates the window, and only then looks up the
 * TextViews and wires their clicks. Binding has to come after setContentView, because findViewById
 * searches the inflated layout. Every tap dismisses the dialog first and then, if a listener is
 * set, reports a fixed position or a cancel.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.log.util.DensityUtil;

import com.beltatra.tici.R;

/**
 * 分享弹窗
 */
public class ShareDialog extends Dialog {

    public TextView tvCopyLink;
    public TextView tvSaveQrCode;
    public TextView tvFriend;
    public TextView tvFriendCircle;
    public TextView tvCancel;
    public TextView tvTips;
    /**
     * Optional: each click handler checks it for null, so taps made before setOnShareListener only
     * dismiss the dialog.
     */
    public OnShareListener listener;

    public ShareDialog(@NonNull Context context) {
        this(context, R.style.common_dialog_style_one);
    }

    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // With HIDE_NAVIGATION alone, any touch would bring the navigation bar back; the IMMERSIVE
        // flag keeps it hidden until the user swipes from the edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The system clears these flags when the bar is revealed, so this listener reapplies them
        // on every visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChange);

        setContentView(R.layout.dialog_share_mode_layout);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.dialog_bottom_anim);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        bindViews();
        bindClickListeners();
    }

    public final void bindViews() {
        tvCopyLink = findViewById(R.id.tv_copy_link);
        tvSaveQrCode = findViewById(R.id.tv_save_qr_code);
        tvFriend = findViewById(R.id.tv_friend);
        tvFriendCircle = findViewById(R.id.tv_friend_circle);
        tvTips = findViewById(R.id.tv_tips);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    public final void bindClickListeners() {
        tvCopyLink.setOnClickListener(this::onCopyLinkClick);
        tvSaveQrCode.setOnClickListener(this::onSaveQrClick);
        tvFriend.setOnClickListener(this::onFriendClick);
        tvFriendCircle.setOnClickListener(this::onFriendCircleClick);
        tvCancel.setOnClickListener(this::onCancelClick);
    }

    /**
     * The positions sent to onItemClick are fixed per button: copy link 0, save QR code 1, friend
     * 2, friend circle 3.
     */
    private void onCopyLinkClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(v, 0);
        }
    }

    private void onSaveQrClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(v, 1);
        }
    }

    private void onFriendClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(v, 2);
        }
    }

    private void onFriendCircleClick(View v) {
        dismiss();

        if (listener != null) {
            listener.onItemClick(v, 3);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel(v);
        }
    }

    private void onSystemUiVisibilityChange(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Empty or null tips hide the view. Otherwise the horizontal padding is one eighth of the
     * screen width left over after 160dp. For example, on a 1080px screen where dp2px returns 480,
     * the padding is (1080 - 480) / 8 = 75px on each side.
     */
    public void setTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);

            int width = DensityUtil.getScreenWidth(getContext());
            int horizontalPadding = (width - DensityUtil.dp2px(getContext(), 160f)) / 8;
            int verticalPadding = DensityUtil.dp2px(getContext(), 20f);

            tvTips.setPadding(horizontalPadding, verticalPadding,
                    horizontalPadding, verticalPadding);

            tvTips.setText(tips);
        }
    }

    /**
     * Receives each tap after the dialog has already been dismissed; position identifies which
     * button was tapped.
     */
    public interface OnShareListener {

        void onItemClick(View v, int position);

        void onCancel(View v);
    }
}
