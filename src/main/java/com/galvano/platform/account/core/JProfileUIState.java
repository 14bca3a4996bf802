/*
 * Pairs a fixed UI state type (withdraw, duplicate account or closed) with an optional text
 * payload that starts as an empty string.
 */
package com.galvano.platform.account.core;

import com.galvano.platform.common.utils.JoypleUtil;

public class JProfileUIState {
	public enum UIStateType {
		WITHDRAW, DUPLICATE_ACCOUNT, CLOSED
	}

	/** Constant(s) ——————————————————————————————————————————————————————————————— */
	private final static String TAG = JoypleUtil.GetClassTagName(JProfileUIState.class);

	/** Field(s) —————————————————————————————————————————————————————————————— */
	private final UIStateType mUiStateType;
	private String mUiStateData = "";

	/** Constructor(s) ———————————————————————————————————————————————————————————— */
	public JProfileUIState(UIStateType type) {
		mUiStateType = type;
	}

	/** Property(s) ——————————————————————————————————————————————————————————————— */
	public String getUiStateData() {
		return mUiStateData;
	}

	public UIStateType getUiStateType() {
		return mUiStateType;
	}

	/** Builder(s) ———————————————————————————————————————————————————————————————— */
	public JProfileUIState setUiStateData(String uiStateData) {
		// Returns this so the payload can be chained onto construction, as in new
		// JProfileUIState(UIStateType.WITHDRAW).setUiStateData(text); null is stored as given.
		mUiStateData = uiStateData;
		return this;
	}
}
