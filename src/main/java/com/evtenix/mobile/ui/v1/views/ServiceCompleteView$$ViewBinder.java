/*
 * Wires ServiceCompleteView's annotated fields and click handlers to views found by id in the
 * given source, as the ButterKnife.ViewBinder that ButterKnife.bind and ButterKnife.unbind look up
 * for that view. bind finds each id, casts the view to the field's declared type and stores it on
 * the target. Six of those views also get a click listener that forwards to a method on the
 * target, and unbind nulls every field again. The view calls bind on each attach and unbind on
 * each detach, so the fields are usable only between those two calls.
 */
package com.evtenix.mobile.ui.v1.views;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.subviews.SquareImageView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Generic over T so it binds ServiceCompleteView or any subclass of it. It writes the target's
 * fields directly, so they must stay non-private and in this package.
 */
public class ServiceCompleteView$$ViewBinder<T extends ServiceCompleteView> implements ButterKnife.ViewBinder<T> {

	/**
	 * The finder decides how source is searched; when a view binds itself, source is that view. A
	 * missing id or a wrong view type throws partway through, which leaves every later field null.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string is used only in the exception message, when the id is absent from
		// source or its view cannot be cast to the field type.
		view = finder.findRequiredView(source, R.id.slickLogo, "field 'slickLogo'");
		target.slickLogo = finder.castView(view, R.id.slickLogo, "field 'slickLogo'");
		view = finder.findRequiredView(source, R.id.slickLabel, "field 'slickLabel'");
		target.slickLabel = finder.castView(view, R.id.slickLabel, "field 'slickLabel'");
		view = finder.findRequiredView(source, R.id.logoLayout, "field 'logoLayout'");
		target.logoLayout = finder.castView(view, R.id.logoLayout, "field 'logoLayout'");
		view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
		target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
		view = finder.findRequiredView(source, R.id.summaryImage, "field 'summaryImage'");
		target.summaryImage = finder.castView(view, R.id.summaryImage, "field 'summaryImage'");
		view = finder.findRequiredView(source, R.id.historyLabel, "field 'historyLabel'");
		target.historyLabel = finder.castView(view, R.id.historyLabel, "field 'historyLabel'");
		// The label names both the field and the click method, since this one view serves both.
		view = finder.findRequiredView(source, R.id.summaryButton, "field 'summaryButton' and method 'summary'");
		target.summaryButton = finder.castView(view, R.id.summaryButton, "field 'summaryButton'");
		// DebouncingOnClickListener ignores clicks that arrive before its re-enable post has run
		// on the main thread. A quick double tap therefore calls summary() once instead of pushing
		// the review screen twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.summary();
			}
		});
		view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
		// No cast here: the field is a plain View, so the found view is stored as is.
		target.divider = view;
		view = finder.findRequiredView(source, R.id.feedbackImage, "field 'feedbackImage'");
		target.feedbackImage = finder.castView(view, R.id.feedbackImage, "field 'feedbackImage'");
		view = finder.findRequiredView(source, R.id.specsLabel, "field 'specsLabel'");
		target.specsLabel = finder.castView(view, R.id.specsLabel, "field 'specsLabel'");
		view = finder.findRequiredView(source, R.id.feedbackButton, "field 'feedbackButton' and method 'feedback'");
		target.feedbackButton = finder.castView(view, R.id.feedbackButton, "field 'feedbackButton'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.feedback();
			}
		});
		view = finder.findRequiredView(source, R.id.buttonPanel, "field 'buttonPanel'");
		target.buttonPanel = finder.castView(view, R.id.buttonPanel, "field 'buttonPanel'");
		view = finder.findRequiredView(source, R.id.reviewTitleLabel, "field 'reviewTitleLabel'");
		target.reviewTitleLabel = finder.castView(view, R.id.reviewTitleLabel, "field 'reviewTitleLabel'");
		view = finder.findRequiredView(source, R.id.starThree, "field 'starThree' and method 'starThree'");
		target.starThree = finder.castView(view, R.id.starThree, "field 'starThree'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.starThree();
			}
		});
		view = finder.findRequiredView(source, R.id.starTwo, "field 'starTwo' and method 'starTwo'");
		target.starTwo = finder.castView(view, R.id.starTwo, "field 'starTwo'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.starTwo();
			}
		});
		view = finder.findRequiredView(source, R.id.starOne, "field 'starOne' and method 'starOne'");
		target.starOne = finder.castView(view, R.id.starOne, "field 'starOne'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.starOne();
			}
		});
		view = finder.findRequiredView(source, R.id.starFour, "field 'starFour' and method 'starFour'");
		target.starFour = finder.castView(view, R.id.starFour, "field 'starFour'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.starFour();
			}
		});
		view = finder.findRequiredView(source, R.id.starFive, "field 'starFive' and method 'starFive'");
		target.starFive = finder.castView(view, R.id.starFive, "field 'starFive'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.starFive();
			}
		});
		view = finder.findRequiredView(source, R.id.doneButton, "field 'doneButton' and method 'done'");
		target.doneButton = finder.castView(view, R.id.doneButton, "field 'doneButton'");
		// done() submits feedback and navigates away, so the debounce helps keep a fast double tap
		// from running it twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.done();
			}
		});
		view = finder.findRequiredView(source, R.id.priceLabel, "field 'priceLabel'");
		target.priceLabel = finder.castView(view, R.id.priceLabel, "field 'priceLabel'");
		view = finder.findRequiredView(source, R.id.feedbackInput, "field 'feedbackInput'");
		target.feedbackInput = finder.castView(view, R.id.feedbackInput, "field 'feedbackInput'");
		view = finder.findRequiredView(source, R.id.charLimitLabel, "field 'charLimitLabel'");
		target.charLimitLabel = finder.castView(view, R.id.charLimitLabel, "field 'charLimitLabel'");
	}

	/**
	 * Nulls each field bound above so the detached view keeps no references to its children. The
	 * click listeners set in bind stay on the child views.
	 */
	@Override public void unbind(T target) {
		target.slickLogo = null;
		target.slickLabel = null;
		target.logoLayout = null;
		target.titleLabel = null;
		target.summaryImage = null;
		target.historyLabel = null;
		target.summaryButton = null;
		target.divider = null;
		target.feedbackImage = null;
		target.specsLabel = null;
		target.feedbackButton = null;
		target.buttonPanel = null;
		target.reviewTitleLabel = null;
		target.starThree = null;
		target.starTwo = null;
		target.starOne = null;
		target.starFour = null;
		target.starFive = null;
		target.doneButton = null;
		target.priceLabel = null;
		target.feedbackInput = null;
		target.charLimitLabel = null;
	}
}
