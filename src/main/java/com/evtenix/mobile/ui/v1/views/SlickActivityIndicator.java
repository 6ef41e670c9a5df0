/*
 * Shows a full-screen, non-cancelable loading dialog with a circular progress view and an optional
 * message. Static show and hide calls manage one shared instance and the animating flag.
 * createActivityIndicator instead returns a separate dialog that the caller shows and dismisses
 * itself. The constructor sets the content view before binding the views, and dismiss unbinds
 * them.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.ui.subviews.circularprogress.CircularProgressView;

@SuppressLint("NewApi") public class SlickActivityIndicator extends Dialog {

    private static SlickActivityIndicator genericIndicator;
    @Bind(R.id.titleLabel) TextView titleLabel;
    @Bind(R.id.progressView) CircularProgressView progressView;

    /**
     * Set only by showActivityIndicator and hideActivityIndicator. Dialogs from
     * createActivityIndicator, or dismissing the shared dialog directly, leave it unchanged.
     */
    private static boolean animating = false;

    public static SlickActivityIndicator createActivityIndicator(String message) {

        // Neither shows the dialog nor touches genericIndicator or animating.
        SlickActivityIndicator loading = new SlickActivityIndicator(MainActivity.getInstance(), android.R.style.Theme_Light, message);
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        return loading;
    }

    public static void showActivityIndicator(String message) {

        try {
            // Any earlier shared dialog is dismissed first so only one is shown. Exceptions are
            // logged and swallowed, and if show() throws, animating stays true.
            if (genericIndicator != null) genericIndicator.dismiss();
            genericIndicator = new SlickActivityIndicator(MainActivity.getInstance(), android.R.style.Theme_Light, message);
            genericIndicator.setCancelable(false);
            genericIndicator.setCanceledOnTouchOutside(false);
            animating = true;
            genericIndicator.setTitle(message);
            genericIndicator.show();
        } catch (Exception e) {
            Log.w(e);
        }
    }

    public static void hideActivityIndicator() {

        try {
            // Cleared before dismiss so it reads false even if dismiss throws; in that case
            // genericIndicator still holds the old dialog.
            animating = false;
            if (genericIndicator != null) genericIndicator.dismiss();
            genericIndicator = null;
        } catch (Exception e) {
            Log.w(e);
        }
    }

    public static boolean isAnimating() {

        return animating;
    }

    /**
     * Calls with a String resolve to this overload rather than Dialog's CharSequence one.
     */
    public void setTitle(String message) {

        // An empty message hides the label with GONE instead of showing blank text.
        if (Util.isEmpty(message)) {

            titleLabel.setVisibility(View.GONE);
        } else {

            titleLabel.setText(message);
            titleLabel.setVisibility(View.VISIBLE);
        }
    }

    public SlickActivityIndicator(@NonNull Context context, int themeResId, String message) {

        super(context, themeResId);

        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.v1_slick_activity_indicator);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.v1_transparent_black)));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setWindowAnimations(R.style.DialogAnimation);

        // Binds after setContentView so the views exist, and before setTitle, which uses
        // titleLabel.
        ButterKnife.bind(this);
        setTitle(message);
    }

    @Override
    public void dismiss() {

        super.dismiss();
        // Unbinding nulls titleLabel, so calling setTitle on this instance after dismiss would
        // throw.
        ButterKnife.unbind(this);
    }
}
