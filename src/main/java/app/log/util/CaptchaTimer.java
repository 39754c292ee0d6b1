package app.log.util;

import android.os.CountDownTimer;
import android.widget.Button;

import androidx.annotation.StringRes;

/**
 * Counts down on a captcha button: disabled and showing the seconds left, then enabled again
 * with its text.
 */
public class CaptchaTimer extends CountDownTimer {

    public Button button;
    public int finishText;

    public CaptchaTimer(Button button, long millisInFuture, @StringRes int finishText) {
        super(millisInFuture, 1000);
        this.button = button;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(finishText);
    }
}
