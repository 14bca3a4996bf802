/*
 * Wraps the outcome of an API call as a status flag plus either a typed content value or an error
 * code and message. Instances are immutable and built only through the nested Builder, which the
 * static factories use. Success results carry status 1 and optional content with error code 0 and
 * a null message. Failure results carry status 0 and an error pair with no content.
 */
package com.galvano.platform.common.core;

public class JoypleResult<T> {

	public static final int API_SUCCESS = 1;
	public static final int API_FAILED = 0;

	public static JoypleResult<Void> GetSuccessResult() {
		return new Builder<Void>()
				.status(API_SUCCESS).build();
	}

	public static <T> JoypleResult<T> GetSuccessResult(T content) {
		return new Builder<T>()
				.status(API_SUCCESS).content(content).build();
	}

	public static <T> JoypleResult<T> GetFailResult(int errorCode, String errorMessage) {
		return new Builder<T>()
				.status(API_FAILED).error(errorCode, errorMessage).build();
	}

	/**
	 * Converts a failure across content types by copying only the error code and message. The
	 * source's status and content are dropped, so even a successful source yields a failed result.
	 */
	public static <V, T> JoypleResult<T> GetFailResult(JoypleResult<V> result) {
		return new Builder<T>()
				.status(API_FAILED).error(result.getErrorCode(), result.getErrorMessage()).build();
	}


	private int mStatus;
	private T mContent;
	private int mErrorCode;
	private String mErrorMessage;

	private JoypleResult(Builder<T> builder) {
		mStatus = builder.mStatus;
		mContent = builder.mContent;
		mErrorCode = builder.mErrorCode;
		mErrorMessage = builder.mErrorMessage;
	}

	/**
	 * Only status 1 counts as success; any other value set through the Builder reads as failure.
	 */
	public boolean isSuccess() {
		return mStatus == API_SUCCESS;
	}

	public int getStatus() {
		return mStatus;
	}

	public T getContent() {
		return mContent;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[ JoypleResult Info ]\n")
				.append("status").append(" : ").append(mStatus).append("\n")
				.append("ErrorCode").append(" : ").append(mErrorCode).append("\n")
				.append("ErrorMsg").append(" : ").append(mErrorMessage).append("\n");

		// Content is appended only when present, so content-less results end after the error
		// message line.
		if (mContent != null) {
			builder.append("content").append(" : ").append(mContent.toString());
		}

		return builder.toString();
	}

	public static class Builder<T> {
		private int mStatus;
		private T mContent;
		private int mErrorCode;
		private String mErrorMessage;

		public Builder<T> status(int status) {
			this.mStatus = status;
			return this;
		}

		public Builder<T> content(T content) {
			this.mContent = content;
			return this;
		}

		public Builder<T> error(int errorCode, String errorMessage) {
			this.mErrorCode = errorCode;
			this.mErrorMessage = errorMessage;
			return this;
		}

		public JoypleResult<T> build() {
			return new JoypleResult<T>(this);
		}
	}
}
