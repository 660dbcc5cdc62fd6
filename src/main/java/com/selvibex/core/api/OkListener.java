/*
 * Click handler that asks the subclass's testFields() whether the input is valid. It runs the
 * supplied action on success, otherwise it posts an info dialog showing the check's message.
 */
package com.selvibex.core.api;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.selvibex.core.utils.ViewUtils;

public abstract class OkListener implements View.OnClickListener {


    private Runnable okRunnable;
    private Context context;

    public OkListener(Runnable okRunnable, Context context) {
        this.okRunnable = okRunnable;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        final CheckResult checkResult = testFields();
        if (checkResult.isSuccess()) {
            okRunnable.run();
        } else {
            // The Handler binds to the looper of the clicking thread, and posting delays the
            // dialog until this click callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showInfoDialog(context, checkResult.getMessage());
                }
            });
        }
    }

    public abstract CheckResult testFields();
}
