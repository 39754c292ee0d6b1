/*
 * Copies a fixed set of extras from an incoming Intent into a new Bundle under the same keys and
 * passes it to the attached view. Missing extras fall back to defaults: type 1, id 0, create 0,
 * position -1, local false, and null for the two strings.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.api.core.WeakHolder;
import app.ui.contract.BundleView;

public class IntentBundlePresenter extends WeakHolder<BundleView> {
    public void forwardIntentExtras(Intent intent) {

        if (intent != null) {
            int type = intent.getIntExtra("type", 1);
            long id = intent.getLongExtra("id", 0);
            String content = intent.getStringExtra("content");
            int create = intent.getIntExtra("create", 0);
            String time = intent.getStringExtra("time");
            int position = intent.getIntExtra("position", -1);
            boolean local = intent.getBooleanExtra("local", false);

            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("content", content);
            bundle.putLong("id", id);
            bundle.putInt("create", create);
            bundle.putString("time", time);
            bundle.putInt("position", position);
            bundle.putBoolean("local", local);

            // The bundle is built even when no view is attached; it is then simply dropped.
            if (this.isAlive()) {
                this.getView().handleBundle(bundle);
            }
        }


    }
}
