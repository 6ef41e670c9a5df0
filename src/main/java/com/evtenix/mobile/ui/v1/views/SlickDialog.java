/*
 * Shows a full-screen, untitled dialog with a title, a description, up to two buttons and an
 * optional image, all configured in its constructor. The constructor inflates the layout, binds
 * the view fields through ButterKnife and then styles them. The static helpers and the Builder all
 * go through that same constructor, and the helpers also show the dialog at once. A button click
 * reports to the listener and then dismisses, and dismiss unbinds the views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Util;
import com.squareup.picasso.Picasso;

@SuppressLint("NewApi")
public class SlickDialog extends Dialog{

    /**
     * A button callback runs before the dialog dismisses itself, and onCancelled runs from the
     * cancel listener set in the constructor.
     */
    public interface SlickDialogListener{
        void onPrimaryButtonClicked();
        void onSecondaryButtonClicked();
        void onCancelled();
    }

    @Bind(R.id.titleLabel)
    TextView titleLabel;
    @Bind(R.id.descLabel)
    TextView descLabel;
    @Bind(R.id.primaryButton)
    Button primaryButton;
    @Bind(R.id.secondaryButton)
    Button secondaryButton;
    @Bind(R.id.imageView)
    ImageView imageView;


    /**
     * May stay null, and each callback site checks for null before calling it.
     */
    private SlickDialogListener listener = null;

    public SlickDialog(@NonNull Context context, int themeResId, String titleText, String descText,
                       String primaryButtonText, String secondaryButtonText,
                       int primaryButtonBGDrawable, int secondaryButtonBGDrawable,
                       int primaryButtonTextColor, int secondaryButtonTextColor,
                       SlickDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;

        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v1_slick_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.v1_transparent_black)));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout, and every field access below depends on it.
        ButterKnife.bind(this);

        titleLabel.setText(titleText);
        descLabel.setText(descText);
        // -1 keeps the layout's text colour. Any other value is loaded as a colour state list
        // resource.
        if(primaryButtonTextColor != -1) primaryButton.setTextColor(ContextCompat.getColorStateList(context, primaryButtonTextColor));
        if(secondaryButtonTextColor != -1) secondaryButton.setTextColor(ContextCompat.getColorStateList(context, secondaryButtonTextColor));

        // For backgrounds, -1 means transparent rather than the layout default.
        if(primaryButtonBGDrawable == -1)
            primaryButton.setBackgroundResource(android.R.color.transparent);
        else
            primaryButton.setBackgroundResource(primaryButtonBGDrawable);
        if(secondaryButtonBGDrawable == -1)
            secondaryButton.setBackgroundResource(android.R.color.transparent);
        else
            secondaryButton.setBackgroundResource(secondaryButtonBGDrawable);

        // A null or empty label hides the button with GONE, so it also takes no space.
        if(TextUtils.isEmpty(primaryButtonText)) primaryButton.setVisibility(View.GONE);
        else primaryButton.setText(primaryButtonText);
        if(TextUtils.isEmpty(secondaryButtonText)) secondaryButton.setVisibility(View.GONE);
        else secondaryButton.setText(secondaryButtonText);

        // Fires on back press or outside touch when cancelable. Button clicks close through
        // dismiss, which does not cancel, so they never reach onCancelled.
        setOnCancelListener(dialogInterface -> {
            if(listener != null) listener.onCancelled();
        });
    }

    public static void createSlickDialogForActiivity(Activity activity, String titleText, String descText, String primaryButtonText, String secondaryButtonText, SlickDialogListener listener) {
        // A null secondary label gives -1, which means a transparent background. An empty but
        // non-null label keeps the drawable, although the button is hidden anyway.
        int secondaryButtonBGDrawable = secondaryButtonText == null ? -1 : R.drawable.v1_secondary_button;
        SlickDialog slickDialog = new SlickDialog(activity, android.R.style.Theme_Light, titleText, descText, primaryButtonText, secondaryButtonText, R.drawable.v1_primary_button, secondaryButtonBGDrawable, R.drawable.v1_primary_button_text, R.drawable.v1_secondary_button_text, listener);
        // Back press and a tap outside both cancel, and either one reaches listener.onCancelled.
        slickDialog.setCancelable(true);
        slickDialog.setCanceledOnTouchOutside(true);
        slickDialog.show();
    }

    /**
     * Shows the dialog over whatever MainActivity.getInstance() returns at call time.
     */
    public static void createSlickDialog(String titleText, String descText, String primaryButtonText, String secondaryButtonText, SlickDialogListener listener) {
        createSlickDialogForActiivity(MainActivity.getInstance(), titleText, descText, primaryButtonText, secondaryButtonText, listener);
    }

    public static void createSlickDialogWithImage(String titleText, String descText, String imageUrl, String primaryButtonText, String secondaryButtonText, SlickDialogListener listener){
        int secondaryButtonBGDrawable = secondaryButtonText == null ? -1 : R.drawable.v1_secondary_button;
        SlickDialog slickDialog = new SlickDialog(MainActivity.getInstance(), android.R.style.Theme_Light, titleText, descText, primaryButtonText, secondaryButtonText, R.drawable.v1_primary_button, secondaryButtonBGDrawable, R.drawable.v1_primary_button_text, R.drawable.v1_secondary_button_text, listener);
        // The image view is made visible only when a URL is given. Otherwise it keeps the
        // visibility set in the layout.
        if(!Util.isEmpty(imageUrl)){
            slickDialog.imageView.setVisibility(View.VISIBLE);
            // A width of 320 with a height of 0 makes Picasso scale the height to keep the aspect
            // ratio. The placeholder shows until the load finishes.
            Picasso.get().load(imageUrl).noFade().resize(320,0).placeholder(R.drawable.v1_add_vehicle).into(slickDialog.imageView);
        }
        slickDialog.setCancelable(true);
        slickDialog.setCanceledOnTouchOutside(true);
        slickDialog.show();
    }

    @Override
    public void dismiss(){
        // Unbinding after super.dismiss nulls the view fields, so reading them after dismissal
        // yields null.
        super.dismiss();
        ButterKnife.unbind(this);
    }

    /**
     * Called through the debounced listener from the view binder. The listener is told first, then
     * the dialog closes.
     */
    @OnClick(R.id.primaryButton)
    public void primaryButton(){
        if(listener != null) listener.onPrimaryButtonClicked();
        dismiss();
    }
    @OnClick(R.id.secondaryButton)
    public void secondaryButton(){
        if(listener != null) listener.onSecondaryButtonClicked();
        dismiss();
    }

    /**
     * Holds the constructor arguments with defaults. Unlike the static helpers, build neither sets
     * cancel behaviour nor shows the dialog, so the caller has to call show on the result.
     */
    public static class Builder {
        /**
         * Evaluated when the Builder is created, so it holds whatever MainActivity.getInstance()
         * returns at that moment unless setContext replaces it.
         */
        private Context context = MainActivity.getInstance();
        private int themeResId = android.R.style.Theme_Light;
        private String titleText = null;
        private String descText = null;
        private String primaryButtonText = null;
        private String secondaryButtonText = null;
        /**
         * Passing -1 through the background setters gives a transparent background, matching the
         * constructor's sentinel.
         */
        private int primaryButtonBGDrawable = R.drawable.v1_primary_button;
        private int secondaryButtonBGDrawable = R.drawable.v1_secondary_button;
        /**
         * Passed as the text colour argument. -1 keeps the layout colour.
         */
        private int primaryByttonTextDrawable = R.drawable.v1_primary_button_text;
        private int secondaryButtonTextDrawable = R.drawable.v1_secondary_button_text;
        private SlickDialogListener slickDialogListener = null;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDescText(String descText) {
            this.descText = descText;
            return this;
        }

        public Builder setPrimaryButtonText(String primaryButtonText) {
            this.primaryButtonText = primaryButtonText;
            return this;
        }

        public Builder setSecondaryButtonText(String secondaryButtonText) {
            this.secondaryButtonText = secondaryButtonText;
            return this;
        }

        public Builder setPrimaryButtonBGDrawable(int primaryButtonBGDrawable) {
            this.primaryButtonBGDrawable = primaryButtonBGDrawable;
            return this;
        }

        public Builder setSecondaryButtonBGDrawable(int secondaryButtonBGDrawable) {
            this.secondaryButtonBGDrawable = secondaryButtonBGDrawable;
            return this;
        }

        public Builder setPrimaryByttonTextDrawable(int primaryByttonTextDrawable) {
            this.primaryByttonTextDrawable = primaryByttonTextDrawable;
            return this;
        }

        public Builder setSecondaryButtonTextDrawable(int secondaryButtonTextDrawable) {
            this.secondaryButtonTextDrawable = secondaryButtonTextDrawable;
            return this;
        }

        public Builder setSlickDialogListener(SlickDialogListener slickDialogListener) {
            this.slickDialogListener = slickDialogListener;
            return this;
        }

        /**
         * Each call creates a new dialog from the current field values, so one Builder can produce
         * several dialogs.
         */
        public SlickDialog build(){
            return new SlickDialog(context, themeResId, titleText, descText, primaryButtonText, secondaryButtonText, primaryButtonBGDrawable, secondaryButtonBGDrawable, primaryByttonTextDrawable, secondaryButtonTextDrawable, slickDialogListener);
        }
    }
}
