package kr.pelreto.obd.BCM7000;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Structures shared by every packet of the device link, and the wire framing of a packet.
 *
 * Frame: 0xAA 0x55 | type | swfilter | len | size (u16 LE) | body[size] | chk
 * chk is the 8-bit sum of the bytes from type to the end of the body. len is carried as the
 * sender set it; size is the real body length.
 *
 * Packet types: PACKET_TYPE_GROUP (device to app, one 60-byte data group), PACKET_TYPE_CMD
 * (commands and their replies, told apart by the index byte), PACKET_TYPE_VCI (.fbp upload) and
 * PACKET_TYPE_FWU (firmware update, body laid out as UpdateOBD.BP_FWUP_COM).
 */
public class ObdCommonStructures {

	public static final byte PACKET_TYPE_GROUP = 1;
	public static final byte PACKET_TYPE_CMD = 2;
	public static final byte PACKET_TYPE_FWU = 51;
	public static final byte PACKET_TYPE_VCI = 52;

	// index byte of the command packets
	public static final byte INDEX_CMD_VER = 0x20;
	public static final byte INDEX_CMD_MOD = 0x21;
	public static final byte INDEX_CMD_SET = 0x22;

	// modes of a CMD_MOD request
	public static final byte MODE_VCI_UPLOAD = 1;
	public static final byte MODE_FW_UPDATE = 4;
	public static final byte MODE_POWER_OFF = 5;
	public static final byte MODE_IGN_OFF = 6;
	public static final byte MODE_DFU = 7;

	// sender bit of the index byte
	public static final byte SENDER_APP = 0;
	public static final byte SENDER_DEVICE = 1;

	/** First byte of every body: sender in bit 7, index in bits 0-6. */
	public static class BP_A2000_INDEX {
		public byte sender;
		public byte index;

		public void setData(byte data) {
			sender = (byte) ((data >> 7) & 0x01);
			index = (byte) (data & 0x7f);
		}

		public byte getByteData() {
			return (byte) (((sender & 0x01) << 7) | (index & 0x7f));
		}
	}

	/** Device state, sent as state_H then state_L after the index byte of a data group. */
	public static class GROUP_HEADER {
		public byte state_H;
		public byte state_L;

		public void setData(byte stateH, byte stateL) {
			state_H = stateH;
			state_L = stateL;
		}

		public byte[] getByteArrayData() {
			return new byte[] { state_H, state_L };
		}
	}

	/** 44-byte header of a firmware file: checksum, version (major first), reserved. */
	public static class OBDCOMMHEADER {
		public static final int BYTESIZE = 44;

		public int CheckSum;                      // 0
		public short[] Version = new short[4];    // 4
		public byte colon;                        // 12
		public byte dummy;                        // 13
		public byte[] reserved = new byte[30];    // 14

		public boolean setData(byte[] data) {
			if (data == null || data.length < BYTESIZE) return false;
			ByteBuffer buf = ByteBuffer.wrap(data, 0, BYTESIZE).order(ByteOrder.LITTLE_ENDIAN);
			CheckSum = buf.getInt();
			for (int i = 0; i < Version.length; i++) Version[i] = buf.getShort();
			colon = buf.get();
			dummy = buf.get();
			buf.get(reserved);
			return true;
		}

		public boolean setData(OBDCOMMHEADER header) {
			if (header == null) return false;
			return setData(header.getByteArrayData());
		}

		public byte[] getByteArrayData() {
			ByteBuffer buf = ByteBuffer.allocate(BYTESIZE).order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(CheckSum);
			for (short v : Version) buf.putShort(v);
			buf.put(colon);
			buf.put(dummy);
			buf.put(reserved);
			return buf.array();
		}
	}

	/** One packet of the device link; getByteArrayData gives its frame. */
	public static class BP_A2000_PACKET {
		public static final byte SYNC1 = (byte) 0xAA;
		public static final byte SYNC2 = 0x55;
		public static final int FRAME_OVERHEAD = 8;

		public static class HEADER {
			public byte len;
			public byte swfilter;
			public byte type;
		}

		public HEADER hdr = new HEADER();
		public byte[] data = new byte[0];

		public void putDataBuffer(byte[] buf) {
			data = (buf == null) ? new byte[0] : buf.clone();
		}

		public byte[] getByteArrayData() {
			ByteBuffer buf = ByteBuffer.allocate(data.length + FRAME_OVERHEAD).order(ByteOrder.LITTLE_ENDIAN);
			buf.put(SYNC1);
			buf.put(SYNC2);
			buf.put(hdr.type);
			buf.put(hdr.swfilter);
			buf.put(hdr.len);
			buf.putShort((short) data.length);
			buf.put(data);
			byte[] frame = buf.array();
			frame[frame.length - 1] = checksum(frame, 2, frame.length - 1);
			return frame;
		}

		/** 8-bit sum of frame[from..to-1]. */
		public static byte checksum(byte[] frame, int from, int to) {
			int sum = 0;
			for (int i = from; i < to; i++) sum += frame[i] & 0xff;
			return (byte) sum;
		}
	}
}
