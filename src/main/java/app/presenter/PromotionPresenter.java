/*
 * Fills the promotion screen's fields from the session (title, user id and money with a yuan
 * sign), and copies a given promotion code to the clipboard with a confirmation text.
 */
package app.presenter;

import android.content.Context;

import app.account.UserSession;
import app.api.core.WeakHolder;
import app.log.util.ClipboardUtils;
import app.ui.contract.InputView2;

import com.beltatra.tici.R;

public class PromotionPresenter extends WeakHolder<InputView2> {

    public void loadPromotion() {

        if (isAlive()) {
            getView().showInputRes(R.string.promotion);

            String orderId = UserSession.getInstance().getUserId();

            float money = UserSession.getInstance().getMoney();

            getView().showInputHint(orderId);
            // Money goes into the error slot, prefixed by the yuan sign.
            getView().showInputError("￥" + money);
        }
    }

    public void copyPromotionCode(Context context, String promotionCode) {
        ClipboardUtils.copyToClipboard(context, promotionCode, context.getString(R.string.promotion_code_copied));
    }
}
