/*
 * Runs a three-page order and finance pager for an activity's PagerView. It keeps the page title
 * in step with the selected page or with the intent's "type" extra. It also saves a QR poster
 * through the same storage permission flow as the Mine screen, but with activity-level permission
 * calls. Request code 2 is the only code handled: grant saves the poster, denial offers settings,
 * and onActivityResult retries once the settings detour stored that code. Every view call is
 * behind isAlive because the view is held weakly.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.account.UserSession;
import app.api.callback.QrCodeCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.QrPosterSaver;
import app.cache.PermissionConfig;
import app.media.util.AppContext;
import app.ui.contract.PagerView;

import lib.permission.PermissionHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.CommonPagerAdapter;
import com.beltatra.tici.module.base.BaseFragment;
import com.beltatra.tici.module.view.impl.FinanceDetailsFragment;
import com.beltatra.tici.module.view.impl.SalesManagerFragment;
import com.beltatra.tici.module.view.impl.WithdrawRecordFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderFinancePresenter extends WeakHolder<PagerView> {

    /**
     * Becomes 2 only in onRequestCodeSet, which makes onActivityResult re-check permission.
     */
    public int requestCode;
    public CommonPagerAdapter pagerAdapter;
    public QrCodeCallback repository = new QrPosterSaver();
    /**
     * Overwritten from MinePresenter.shareLink on every save, so it never depends on earlier
     * calls.
     */
    public String inviteCode = "";
    /**
     * Pages in order: withdraw record, finance details, sales manager. onPageSelected and
     * onIntentTabSelect assume this order.
     */
    public List<BaseFragment> fragments;

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores code 2 before opening settings so the later onActivityResult knows to retry.
     */
    public void onRequestCodeSet(int requestCode) {
        if (requestCode == 2) {
            this.requestCode = requestCode;

            if (isAlive()) {
                PermissionHelper.openAppSettings(getView().getActivity());
            }
        }

    }

    /**
     * A missing intent or extra means type 0. Types 0, 1 and 2 pass the same number to
     * setPageLimit and pick the matching title; any other type changes nothing.
     */
    public void onIntentTabSelect(Intent intent) {
        int type = 0;
        if (intent != null) {
            type = intent.getIntExtra("type", type);
        }

        if (type == 0) {
            if (isAlive()) {
                getView().setPageLimit(0);
                getView().showMessageRes(R.string.withdraw_record);
            }
        } else if (type == 1) {
            if (isAlive()) {
                getView().setPageLimit(1);
                getView().showMessageRes(R.string.finance_detail);
            }
        } else if (type == 2) {
            if (isAlive()) {
                getView().setPageLimit(2);
                getView().showMessageRes(R.string.sales_manager);
            }
        }

    }

    /**
     * Only request code 2 produces a rationale message; other codes show nothing.
     */
    public void onStorageRationale(int requestCode, List<String> permissions) {
        String title = AppContext.getString(R.string.warm_remind);
        String cancelText = AppContext.getString(R.string.cancel);
        String openText = AppContext.getString(R.string.open_permission);

        String permissionName = null;
        if (requestCode == 2) {
            permissionName = MessageFormat.format(AppContext.getString(R.string.save_qr_code_permission_tips),
                    AppContext.getString(R.string.permission_storage));
        }

        if (!TextUtils.isEmpty(permissionName) && isAlive()) {
            getView().showContent(title, permissionName, cancelText, openText, requestCode);
        }
    }

    public void onStoragePermissionGranted(int requestCode, List<String> permissions) {
        if (requestCode == 2) {
            if (isAlive()) {
                saveQrCode(getView().getActivity());
            }
        }
    }

    public void showOrderFinanceTitle() {
        if (isAlive()) {
            getView().showMessageRes(R.string.order_finance);
        }
    }

    /**
     * Checks the stored field rather than the incoming request code.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.requestCode == 2) {
            requestStoragePermission();
        }
    }

    public void onPageScrolled(int position) {

    }

    /**
     * Must run before onPageSelected or onIntentTabSelect matter, since it builds the fragment
     * list and hands the adapter to the view.
     */
    public void setupPager(FragmentManager fm) {

        fragments = new ArrayList<>();
        fragments.add(WithdrawRecordFragment.newInstance(new Bundle()));
        fragments.add(FinanceDetailsFragment.newInstance(new Bundle()));
        fragments.add(SalesManagerFragment.newInstance(new Bundle()));

        pagerAdapter = new CommonPagerAdapter(fm, 1);
        pagerAdapter.setFragments(fragments);

        if (isAlive()) {
            getView().setAdapter(pagerAdapter);
        }
    }

    /**
     * Positions outside 0 to 2 leave the title unchanged.
     */
    public void onPageSelected(int position) {
        if (isAlive()) {
            if (position == 0) {
                getView().showMessageRes(R.string.withdraw_record);
            } else if (position == 1) {
                getView().showMessageRes(R.string.finance_detail);
            } else if (position == 2) {
                getView().showMessageRes(R.string.sales_manager);
            }
        }
    }

    /**
     * For code 2 it formats the storage permission name and the app name twice, and offers the
     * settings button.
     */
    public void onStoragePermissionDenied(int requestCode, List<String> permissions) {
        String title = AppContext.getString(R.string.warm_remind);
        String cancelText = AppContext.getString(R.string.cancel);
        String settingText = AppContext.getString(R.string.to_setting);
        String name = AppContext.getString(com.beltatra.tici.R.string.app_name);

        String permissionName = null;
        if (requestCode == 2) {
            permissionName = MessageFormat.format(AppContext.getString(R.string.must_app_update_permission_tips),
                    AppContext.getString(R.string.permission_storage), name, name);
        }

        if (!TextUtils.isEmpty(permissionName) && isAlive()) {
            getView().shareContent(title, permissionName, cancelText, settingText, requestCode);
        }
    }

    /**
     * Recomputes the share link, saves the poster, then each outcome dismisses loading and shows
     * the returned text.
     */
    public void saveQrCode(Context context) {
        if (isAlive()) {
            getView().showLoading();
        }
        String orderId = UserSession.getInstance().getUserId();
        // The same share link as the Mine tab's poster.
        inviteCode = MinePresenter.shareLink();
        repository.saveQrCode(context, orderId, inviteCode, new ResultCallback<String, String>() {
            public void onError(String message) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }
            }

            @Override
            public void onFailure(String message, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }

            }

            public void onSuccess(String result) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(result);
                }
            }


        });
    }

    /**
     * If permission is held it saves now; otherwise it asks with code 2, and the answer arrives in
     * the grant or denial callbacks.
     */
    public void requestStoragePermission() {
        if (isAlive()) {
            Activity activity = getView().getActivity();
            String[] permissions = PermissionConfig.STORAGE_PERMISSIONS;
            if (PermissionHelper.hasPermissions(activity, permissions)) {
                saveQrCode(getView().getActivity());
            } else {
                PermissionHelper.requestPermissions(getView().getActivity(), 2, permissions);
            }


        }
    }
}
