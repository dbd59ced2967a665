package kr.pelreto.obd.BCM7000;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receive side of the device link: cuts the byte stream into packets (framing in
 * ObdCommonStructures) and keeps the latest data the device reported.
 */
public class ObdInput {

	// version reply of the device (firmware version, car code, write count)
	public ObdDataStructures.CMD_VER ObdFwVer = new ObdDataStructures.CMD_VER();
	public ObdDataStructures.GROUP_OBD_D1 D1 = new ObdDataStructures.GROUP_OBD_D1();
	public ObdDataStructures.GROUP_OBD_D3 D3 = new ObdDataStructures.GROUP_OBD_D3();
	public ObdDataStructures.GROUP_OBD_D4 D4 = new ObdDataStructures.GROUP_OBD_D4();
	// last state the device reported
	public ObdCommonStructures.GROUP_HEADER state = new ObdCommonStructures.GROUP_HEADER();

	private byte[] mRx = new byte[2048];
	private int mRxLen = 0;

	/**
	 * Appends size bytes of buf to the stream and returns the whole packets now in it. Bytes
	 * before a sync pair and frames with a wrong checksum are dropped.
	 */
	public synchronized List<ObdCommonStructures.BP_A2000_PACKET> feed(byte[] buf, int size) {
		List<ObdCommonStructures.BP_A2000_PACKET> packets = new ArrayList<>();
		if (mRxLen + size > mRx.length) mRx = Arrays.copyOf(mRx, Math.max(mRx.length * 2, mRxLen + size));
		System.arraycopy(buf, 0, mRx, mRxLen, size);
		mRxLen += size;

		int pos = 0;
		while (mRxLen - pos >= ObdCommonStructures.BP_A2000_PACKET.FRAME_OVERHEAD) {
			if (mRx[pos] != ObdCommonStructures.BP_A2000_PACKET.SYNC1 || mRx[pos + 1] != ObdCommonStructures.BP_A2000_PACKET.SYNC2) {
				pos++;
				continue;
			}
			int bodyLen = ByteBuffer.wrap(mRx, pos + 5, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
			int frameLen = bodyLen + ObdCommonStructures.BP_A2000_PACKET.FRAME_OVERHEAD;
			if (mRxLen - pos < frameLen) break;     // rest of the frame not here yet

			if (ObdCommonStructures.BP_A2000_PACKET.checksum(mRx, pos + 2, pos + frameLen - 1) != mRx[pos + frameLen - 1]) {
				pos++;
				continue;
			}
			ObdCommonStructures.BP_A2000_PACKET packet = new ObdCommonStructures.BP_A2000_PACKET();
			packet.hdr.type = mRx[pos + 2];
			packet.hdr.swfilter = mRx[pos + 3];
			packet.hdr.len = mRx[pos + 4];
			packet.putDataBuffer(Arrays.copyOfRange(mRx, pos + 7, pos + 7 + bodyLen));
			packets.add(packet);
			pos += frameLen;
		}
		System.arraycopy(mRx, pos, mRx, 0, mRxLen - pos);
		mRxLen -= pos;
		return packets;
	}

	/**
	 * Stores a 60-byte data group by its index. Every group but D4 carries the device state in
	 * bytes 1-2. Returns false for a short body or an unknown group.
	 */
	public synchronized boolean putGroup(byte[] body) {
		if (body == null || body.length < ObdDataStructures.GROUP_OBD_D1.BYTESIZE) return false;
		ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
		index.setData(body[0]);
		if (index.index == ObdDataStructures.GROUP_OBD_D4.index_index) {
			return D4.setData(body);
		}
		boolean ret;
		if (index.index == ObdDataStructures.GROUP_OBD_D1.index_index) {
			ret = D1.setData(body);
		} else if (index.index == ObdDataStructures.GROUP_OBD_D3.index_index) {
			ret = D3.setData(body);
		} else {
			// other groups only tell the state
			ret = true;
		}
		state.setData(body[1], body[2]);
		return ret;
	}
}
