package io.bravovia.core;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static final int bravovia_dark = 2131100374;
		public static final int bravovia_light = 2131100375;
		public static final int bravovia_medium = 2131100376;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int bravovia_consent_button = 2131231002;
		public static final int bravovia_consent_button_normal = 2131231003;
		public static final int bravovia_consent_button_pressed = 2131231004;
		public static final int bravovia_logo = 2131231005;
	}

	public static final class id {
		private id() {
		}

		public static final int buttonAllow;
		public static final int buttonDeny;
		public static final int textMessage;
		public static final int textName;
		public static final int textStatus;

		static {
			buttonAllow = 2131296380;
			buttonDeny = 2131296381;
			textMessage = 2131296862;
			textName = 2131296863;
			textStatus = 2131296867;
		}
	}

	public static final class layout {
		private layout() {
		}

		public static final int bravovia_dialog_consent;
		public static final int bravovia_item_adapter;

		static {
			bravovia_dialog_consent = 2131492984;
			bravovia_item_adapter = 2131492985;
		}
	}
}
