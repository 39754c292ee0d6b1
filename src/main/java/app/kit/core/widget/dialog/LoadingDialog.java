package app.kit.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltatra.tici.R;

/**
 * A small modal dialog with a message and, for indicator type 0, a progress bar with its percent.
 */
public class LoadingDialog extends Dialog {

    public final TextView messageView;
    public final TextView percentView;
    public final ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_style_one);
        setContentView(R.layout.dialog_loading_layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_message);
        percentView = findViewById(R.id.tv_percent);
        progressBar = findViewById(R.id.pb_progress);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The dialog's place on the screen, as a Gravity value.
     */
    public void setStyle(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setPercent(int percent) {
        percentView.setText(percent + "%");
    }

    /**
     * 0 shows the progress bar and its percent; any other type shows the message alone.
     */
    public void setIndicatorType(int type) {
        int visibility = type == 0 ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
        percentView.setVisibility(visibility);
    }
}
