package io.bravovia.adapters.geotruth;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static final int gt_config = 2131886232;
	}
}
