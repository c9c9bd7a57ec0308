package com.facebook.share.model;

/** Sign-in stand-in for the Facebook SDK's GameRequestContent: what a game request sends. */
public class GameRequestContent {

	public enum Filters {
		APP_NON_USERS
	}

	private final String data;
	private final String message;

	private GameRequestContent(Builder builder) {
		data = builder.data;
		message = builder.message;
	}

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public static class Builder {
		private String data;
		private String message;

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** Every friend in the graph file passes (see GameRequestDialog). */
		public Builder setFilters(Filters filters) {
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
