package kr.pelreto.obd;

import kr.pelreto.obd.ObdConstants.ObdDataItemType;

public class ObdData {

	/**
	 * One monitored item: its type, the latest value (null when not refreshed in this round) and
	 * its interval in ms.
	 */
	public static class ObdDataItem {
		public ObdDataItemType type;
		public Object data;
		public int interval;

		public ObdDataItem(ObdDataItemType type, Object data, int interval) {
			this.type = type;
			this.data = data;
			this.interval = interval;
		}
	}
}
