/*
 * Builds and shows a modal message dialog with a title, a main text, a sub text, and either one
 * confirm button or a confirm and cancel pair. Builder collects texts, colors, listeners and the
 * cancel background, and create() copies them into a new dialog through its private setters.
 * onCreate inflates the layout, finds the views, and then init() applies the stored values, so
 * every value must be set before the dialog is first shown. show() copies the host activity's
 * system UI visibility onto the dialog window before the dialog takes focus.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;

public class JoypleDialog extends Dialog {
	
	public static class Builder {
		/**
		 * Defaults to true, so without a setCancelable call the back key closes the dialog and any
		 * button tap dismisses it.
		 */
		private boolean mCancelable = true;
		private Context mContext;
		private CharSequence mMainContent;
		/**
		 * Colors stay 0 unless a setter runs; the one-argument setters pass -1, which init() reads
		 * as "keep the layout's color". Because -1 is also opaque white as a ColorInt, that color
		 * cannot be applied this way.
		 */
		private int mMainContentColor;
		private CharSequence mSubContent;
		private int mSubContentColor;
		private CharSequence mTitle;
		private int mTitleColor;
		private CharSequence mTxtNegativeBtn;
		private CharSequence mTxtPositiveBtn;
		private DialogInterface.OnClickListener mNegativeListener;
		private DialogInterface.OnClickListener mPositiveListener;
		private int mNegativeButtonColor;
		private int mPositiveButtonColor;
		/**
		 * Resolved by name through JR when the Builder is constructed;
		 * setNegativeButtonBackGroundToLight() swaps it for the confirm button's drawable.
		 */
		private int mNegativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");


		public Builder(Context context) {
			mContext = context;
		}
		
		/**
		 * Each call makes a new dialog from the current builder values, so one builder can create
		 * several dialogs.
		 */
		public JoypleDialog create() {
			JoypleDialog dialog = new JoypleDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(mTitleColor, mTitle);
			dialog.setMainContent(mMainContentColor, mMainContent);
			dialog.setSubContent(mSubContentColor, mSubContent);
			// Goes through the dialog's override, which also stores the flag that the click
			// handler reads.
			dialog.setCancelable(mCancelable);
			dialog.setPositiveListener(mTxtPositiveBtn, mPositiveListener);
			dialog.setNegativeListener(mTxtNegativeBtn, mNegativeListener);
			dialog.setNegativeButtonBackGround(mNegativeButtonBackGround);
			return dialog;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setMainContent(@ColorInt int color, CharSequence mainContent) {
			mMainContentColor = color;
			mMainContent = mainContent;
			return this;
		}

		public Builder setMainContent(CharSequence mainContent) {
			return setMainContent(-1, mainContent);
		}

		/**
		 * A null label leaves the localized default cancel text that onCreate puts on the button.
		 */
		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			return setNegativeButton(null, listener);
		}

		public Builder setNegativeButton(CharSequence txtNegativeBtn, DialogInterface.OnClickListener listener) {
			mTxtNegativeBtn = txtNegativeBtn;
			mNegativeListener = listener;
			return this;
		}
		public Builder setNegativeButtonBackGroundToLight() {
			mNegativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
			return this;
		}

		/**
		 * A null label leaves the localized default confirm text.
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			return setPositiveButton(null, listener);
		}

		public Builder setPositiveButton(CharSequence txtPositiveBtn, DialogInterface.OnClickListener listener) {
			mTxtPositiveBtn = txtPositiveBtn;
			mPositiveListener = listener;
			return this;
		}

		public Builder setSubContent(@ColorInt int color, CharSequence subContent) {
			mSubContentColor = color;
			mSubContent = subContent;
			return this;
		}

		public Builder setSubContent(CharSequence subContent) {
			return setSubContent(-1, subContent);
		}

		public Builder setTitle(@ColorInt int color, CharSequence title) {
			mTitleColor = color;
			mTitle = title;
			return this;
		}

		public Builder setTitle(String title) {
			return setTitle(-1, title);
		}
	}

	private Context mContext;
	private boolean mCancelable;
	private RelativeLayout mLayoutBtn1;
	private RelativeLayout mLayoutBtn2;
	private RelativeLayout mBtnConfirm1;
	private RelativeLayout mBtnConfirm2;
	private RelativeLayout mBtnCancel2;
	private LocalTextView mTxtTitle;
	private LocalTextView mTxtMainContent;
	private LocalTextView mTxtSubContent;
	private LocalTextView mTxtConfirm1;
	private LocalTextView mTxtConfirm2;
	private LocalTextView mTxtCancel2;
	private View mViewCancel2;
	private CharSequence mTitle;
	private int mTitleColor;
	private CharSequence mMainContent;
	private int mMainContentColor;
	private CharSequence mSubContent;
	private int mSubContentColor;
	private CharSequence mTxtPositive;
	private CharSequence mTxtNegative;
	private DialogInterface.OnClickListener mPositiveListener;
	private DialogInterface.OnClickListener mNegativeListener;
	private int mViewCancel2BackgroundResource;
	private FrameLayout mContentFrameLayout;
	
	/**
	 * Shared by all three buttons and told apart by view id: the cancel button reports 0, and both
	 * confirm buttons report 1.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
            // Dismissal happens before the listener runs, so a listener that shows another dialog
            // does so after this one is closing.
            if (mCancelable)
                dismiss();

			// the cancel button reports 0, any confirm button reports 1
			if (view.getId() == mBtnCancel2.getId()) {
				if (mNegativeListener == null) return;
				mNegativeListener.onClick(JoypleDialog.this, 0);
			} else {
				if (mPositiveListener == null) return;
				mPositiveListener.onClick(JoypleDialog.this, 1);
			}
		}
    };

	/**
	 * Private, so instances come only from Builder.create().
	 */
	private JoypleDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Runs once from onCreate after every view is found; values stored later are never applied.
	 */
	private void init() {
		mBtnConfirm1.setOnClickListener(mOnClickListener);
		mBtnConfirm2.setOnClickListener(mOnClickListener);
		mBtnCancel2.setOnClickListener(mOnClickListener);


		// INVISIBLE keeps the title's space in the layout, while the empty texts below use GONE
		// and give up their space.
		if (TextUtils.isEmpty(mTitle)) {
			mTxtTitle.setVisibility(View.INVISIBLE);
		} else {
			mTxtTitle.setLocalText(mTitle);

			if(mTitleColor != -1)
				mTxtTitle.setTextColor(mTitleColor);
		}
		
		if (TextUtils.isEmpty(mMainContent)) {
			mTxtMainContent.setVisibility(View.GONE);
		} else {
			mTxtMainContent.setLocalText(mMainContent);

			if(mMainContentColor != -1)
				mTxtMainContent.setTextColor(mMainContentColor);
		}
		
		if (TextUtils.isEmpty(mSubContent)) {
			mTxtSubContent.setVisibility(View.GONE);
			
			// FrameLayout bottom reMeasure
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentFrameLayout.getLayoutParams();
			// Integer division halves the margin, so 40 px becomes 20 and 15 becomes 7.
			params.bottomMargin = params.bottomMargin / 2;
			mContentFrameLayout.setLayoutParams(params);
		} else {
			mTxtSubContent.setLocalText(mSubContent);
	
			if(mSubContentColor != -1)
				mTxtSubContent.setTextColor(mSubContentColor);
		}
		
		// With no listeners the single confirm button is shown and mCancelable is forced true so a
		// tap closes the dialog. Only this field changes, so the back key still follows the
		// builder's cancelable setting.
		if (mPositiveListener == null && mNegativeListener == null) {
			mCancelable = true;
			mLayoutBtn1.setVisibility(View.VISIBLE);
			mLayoutBtn2.setVisibility(View.GONE);
		} else {
			// The positive label goes on both confirm texts because which button row stays visible
			// is decided below.
			if (!TextUtils.isEmpty(mTxtPositive)) {
				mTxtConfirm1.setLocalText(mTxtPositive);
				mTxtConfirm2.setLocalText(mTxtPositive);
			}

			if (!TextUtils.isEmpty(mTxtNegative)) {
				mTxtCancel2.setLocalText(mTxtNegative);
			}

			// Both listeners give the two-button row; exactly one listener gives the single
			// confirm button, whose taps report 1.
			if (mPositiveListener != null && mNegativeListener != null) {
				mLayoutBtn1.setVisibility(View.GONE);
				mLayoutBtn2.setVisibility(View.VISIBLE);
			} else {
				mLayoutBtn1.setVisibility(View.VISIBLE);
				mLayoutBtn2.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * These setters only store values; init() reads them during onCreate.
	 */
	private void setMainContent(@ColorInt int color, CharSequence mainContent) {
		mMainContentColor = color;
		mMainContent = mainContent;
	}
	private void setNegativeButtonBackGround(int drawable){
		mViewCancel2BackgroundResource = drawable;
	}
	private void setNegativeListener(CharSequence txtNegativeBtn, DialogInterface.OnClickListener listener) {
		mTxtNegative = txtNegativeBtn;
		mNegativeListener = listener;
	}

	private void setPositiveListener(CharSequence txtPositiveBtn, DialogInterface.OnClickListener listener) {
		mTxtPositive = txtPositiveBtn;
		mPositiveListener = listener;
	}

	private void setSubContent(@ColorInt int color, CharSequence subContent) {
		mSubContentColor = color;
		mSubContent = subContent;
	}

	private void setTitle(@ColorInt int color, CharSequence title) {
		mTitleColor = color;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because the window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window starts unfocusable; show() sets this again and clears it once the UI flags
		// are copied.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		setContentView(JR.layout("joyple_dialog"));
		
		mContentFrameLayout = (FrameLayout) findViewById(JR.id("joylpe_dialog_content_frame"));
		mLayoutBtn1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_layout"));
		mLayoutBtn2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_layout"));
		mBtnConfirm1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_btn"));
		mBtnConfirm2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_btn"));
		mBtnCancel2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_cancel_2_btn"));

		mTxtConfirm1 = (LocalTextView) findViewById(JR.id("joyple_dialog_confirm_1_text"));
		// Localized default labels; init() overwrites them only when a non-empty label was given.
		mTxtConfirm1.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));

		mTxtConfirm2 = (LocalTextView) findViewById(JR.id("joyple_dialog_confirm_2_text"));
		mTxtConfirm2.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));

		mTxtCancel2 = (LocalTextView) findViewById(JR.id("joyple_dialog_cancel_2_text"));
		mTxtCancel2.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"));
		mViewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
		// The background chosen in the builder is applied here rather than in init().
		mViewCancel2.setBackgroundResource(mViewCancel2BackgroundResource);
		mTxtTitle = (LocalTextView) findViewById(JR.id("joyple_dialog_title_txt"));
		mTxtMainContent = (LocalTextView) findViewById(JR.id("joyple_dialog_main_content_txt"));
		mTxtSubContent = (LocalTextView) findViewById(JR.id("joyple_dialog_sub_content_txt"));
		
		init();
	}
	
	/**
	 * Keeps mCancelable in step with the Dialog's own flag so the click handler dismisses the
	 * dialog exactly when back would cancel it.
	 */
	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		mCancelable = cancelable;
	}
	
	@Override
	public void show() {
		// show unfocusable first so the activity's system UI flags can be copied before taking focus
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		
		// The cast needs the dialog's Context to be an Activity; any other Context throws
		// ClassCastException here.
		getWindow().getDecorView().setSystemUiVisibility(((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());
		// Clearing the flag after the copy lets the dialog take focus and receive key input.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
