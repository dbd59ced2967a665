/*
 * Checks the HUD byte framing: BytesDataProcessor's checksum check, how
 * BleDataResponsePreProcessor rebuilds frames from BLE notifications that split or join them, and
 * how UpdateLogSupporter reads a long update-log payload. The preprocessor keeps its buffer in
 * static state. Each test therefore starts from an emptied buffer, feeds bytes with input, then
 * polls getFirstValidPacketInBuffer, which hands out one complete frame per call and null when no
 * whole frame is left.
 */
package com.ma.pontus.dataprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ma.pontus.ble.HudStandIn;
import com.ma.pontus.dataprocess.obdlog.UpdateLogSupporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HUD frames: 21 7E CMD LEN payload CS 2F, CS = wrapping sum of the bytes before it. */
@RunWith(RobolectricTestRunner.class)
public class HudFrameTest {

    /**
     * A command 0x23 frame with two payload bytes; its checksum 0xD4 sits at index 6, the index
     * passed to isChecksumCorrect below.
     */
    private static final byte[] FRAME = {0x21, 0x7E, 0x23, 0x02, (byte) 0x90, (byte) 0x80, (byte) 0xD4, 0x2F};

    @Before
    public void emptyBuffer() {
        // The buffer is static and outlives a test, so leftover bytes from one test would be
        // joined to the next test's input.
        BleDataResponsePreProcessor.reinit();
    }

    @Test
    public void checksumIsTheWrappingSumBeforeIt() {
        // 0x21 + 0x7E + 0x23 + 0x02 + 0x90 + 0x80 = 0x1D4, low byte 0xD4
        assertTrue(BytesDataProcessor.isChecksumCorrect(FRAME, 6));
        byte[] bad = FRAME.clone();
        bad[5] = 0x00;
        assertFalse(BytesDataProcessor.isChecksumCorrect(bad, 6));
        // Index 8 is the frame's length, one past its end; the call must give false there rather
        // than throw.
        assertFalse(BytesDataProcessor.isChecksumCorrect(FRAME, 8));
    }

    @Test
    public void framesSplitAcrossNotificationsAreRebuiltInOrder() {
        byte[] second = {0x21, 0x7E, 0x01, 0x00, (byte) 0xA0, 0x2F};
        BleDataResponsePreProcessor.input(new byte[]{0x21, 0x7E, 0x23});
        // These three bytes stop before the length byte, so no frame is whole yet.
        assertNull(BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
        BleDataResponsePreProcessor.input(new byte[]{0x02, (byte) 0x90, (byte) 0x80, (byte) 0xD4, 0x2F, 0x21, 0x7E});
        // The second notification finished the first frame and began the second, so both are now
        // buffered; 0x21+0x7E+0x01+0x00 = 0xA0 makes the second frame's checksum right.
        BleDataResponsePreProcessor.input(new byte[]{0x01, 0x00, (byte) 0xA0, 0x2F});
        assertArrayEquals(FRAME, BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
        assertArrayEquals(second, BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
        assertNull(BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
    }

    @Test
    public void aBadChecksumOrTailDropsTheBuffer() {
        byte[] bad = FRAME.clone();
        // 0x15 replaces the checksum 0xD4, so the sum check fails.
        bad[6] = 0x15;
        BleDataResponsePreProcessor.input(bad);
        assertNull(BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
        // the buffer was cleared, so a good frame after it is read from the start
        BleDataResponsePreProcessor.input(FRAME);
        assertArrayEquals(FRAME, BleDataResponsePreProcessor.getFirstValidPacketInBuffer());

        byte[] noTail = FRAME.clone();
        // The tail 0x2F is replaced, so the frame fails even though its checksum is right.
        noTail[7] = 0x00;
        BleDataResponsePreProcessor.input(noTail);
        assertNull(BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
        BleDataResponsePreProcessor.input(FRAME);
        assertArrayEquals(FRAME, BleDataResponsePreProcessor.getFirstValidPacketInBuffer());
    }

    @Test
    public void anUpdateLogPartOfMoreThan127BytesIsReadWhole() {
        // 130 is 0x82, which is -126 as a signed byte, so this frame is only read whole if the
        // length byte is taken as unsigned.
        byte[] part = new byte[130];                         // length byte 0x82
        for (int i = 0; i < part.length; i++) part[i] = (byte) ('a' + i % 26);
        byte[] frame = HudStandIn.frame(UpdateLogSupporter.COMMAND_UPDATE_LOG_SEND, part);

        assertTrue(UpdateLogSupporter.isUpdateLogSend(frame));
        assertArrayEquals(part, UpdateLogSupporter.getUpdateLogContent(frame));
    }
}
