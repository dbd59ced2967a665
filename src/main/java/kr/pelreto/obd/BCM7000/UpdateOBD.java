/*
 * Runs an OBD device firmware update on a background thread driven by a state machine.
 * UpdateOBD_start checks its arguments, creates the shared UPDATEOBD record and starts
 * UpdateObdThread. The thread switches the device into update mode, reads and checksums the image
 * file, then steps through run, erase, chunked write and verify commands. Device replies arrive
 * through HandlePacketTypeFWU, which advances the same m_state and frame fields the thread polls,
 * so the two sides work together only through that record. setOut must supply the output stream
 * before a start, and the listener receives every progress and result code as a MAKEINT value with
 * a percentage.
 */
package kr.pelreto.obd.BCM7000;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.pelreto.obd.ObdConnectorFactory;

public class UpdateOBD {
    private static final String TAG = "UpdateOBD";

    /**
     * Pushed in through setdwLibState; the thread compares HIBYTE(LOWORD()) of it with 16 to
     * decide whether the mode switch can be skipped and whether verification ends.
     */
    private int                 g_dwLibState = 0;              // obd library state
    private ObdOut g_pOut = null;               // Packet Output Stream for OBD
    private ObdInput g_in = null;                // OBD Data
    /**
     * Non-null while an update is active; UpdateOBD_start refuses a second start until the thread
     * sets this back to null when it finishes.
     */
    private UPDATEOBD g_pUpdateObd = null;

    private class UpdateObdThread extends Thread {
        @Override
        public void run() {
            int ret = 0;
            int last_send_frame_num = 0;    // fw bianry sent frame
            int eraseRetry = 0, writeRetry = 0, verifyRetry = 0;
            byte runRetry = 0;
            int send_delay = 0;
            byte idle = 0;
            long retry_time = 10 * 1000;

            int iFirmwareSize = 0;
            byte[] byFirmware = null;
            FileInputStream fin = null;
            File file = null;
            boolean bSts = false;
            // When the library state already shows 16 in that byte, the device is treated as being
            // in update mode and no mode-change command is sent.
            boolean bStart = (ObdUtils.HIBYTE(ObdUtils.LOWORD(g_dwLibState)) == 16 ? true:false);

            g_pUpdateObd.frame = 0;
            // The thread loop treats the high byte as the phase (2 running, 5 finished) and the
            // low byte as the step, so this starts at step 0, the run command.
            g_pUpdateObd.m_state = ObdUtils.MAKEWORD(0, 2);

            if(bStart == false) {
                // After a successful mode change the thread waits 2 s before sending the first
                // update packet.
                if(setObdModeChange(ObdCommonStructures.MODE_FW_UPDATE)) {
                    Log.e(TAG, "UpdateObdThread()::Set Fw update mode change cmd ok..");
                    bStart = true;
                    ObdUtils.Sleep(2*1000);
                } else {
                    // Reports code 21 at 100 percent; bStart stays false, so control falls through
                    // to the final end report at the bottom of run().
                    g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(21, 4), 100);
                }
            }

            if(bStart == true) {
                if(g_pUpdateObd.m_callback != null)
                    g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(0, 1), 0);   // Start...

                try {
                    // The whole image is read into one buffer sized by the file length; bSts is
                    // set only for a readable, non-empty file, and otherwise the else branch below
                    // reports code 22.
                    file = new File(g_pUpdateObd.m_path);
                    iFirmwareSize = (int) file.length();
                    byFirmware = new byte[iFirmwareSize];

                    if (file.canRead() && file.length() > 0) {
                        fin = new FileInputStream(file);
                        fin.read(byFirmware, 0, iFirmwareSize);
                        bSts = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(bSts == true) {
                    // The image must sum to zero as 16-bit words; otherwise code 28 and the end
                    // code are reported and the record is released.
                    if (isValidData(byFirmware, iFirmwareSize) == false) {
                        g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(28, 4), 0);
                        g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(0, 5), 100);
                        g_pUpdateObd = null;
                        return;
                    }

                    //extract firmware header information
                    g_pUpdateObd.header.setData(byFirmware);

                    // Over BLE each write is sent with bMode false and a zero wait; other
                    // connectors pass true and wait up to 10 s for each write.
                    if (ObdConnectorFactory.getCurConnectorType() == ObdConnectorFactory.ConnectorType.CONN_BLE) {
                        send_delay = 0;
                        retry_time = 0;
                    } else {
                        send_delay = 100;
                        retry_time = 10 * 1000;
                    }

                    // The loop exits once the phase byte becomes 5, set here on abort, exhausted
                    // retries or verify end, or by HandlePacketTypeFWU when the verify ack
                    // arrives.
                    while (ObdUtils.HIBYTE((short) g_pUpdateObd.m_state) != 5) {
                        if (g_pUpdateObd.m_IsAbort == true) {
                            // Abort case...
                            Log.e(TAG, "UpdateObdThread()::Operation abort.");
                            ret = 0;
                            g_pUpdateObd.m_state = ObdUtils.MAKEWORD(3, 5);
                            break;
                        }

                        // only the update states (high byte 2) are processed here
                        if (ObdUtils.HIBYTE((short) g_pUpdateObd.m_state) != 2)
                            continue;

                        switch (ObdUtils.LOBYTE((short) g_pUpdateObd.m_state)) {
                            // A zero return only means the run command was sent;
                            // HandlePacketTypeFWU moves the state to step 35 or 3 from the device
                            // reply, and until then this step repeats on every pass, sending the
                            // command again.
                            case 0:
                                // Try upload start operation
                                Log.e(TAG, "UpdateObdThread()::Try Fw update run cmd.");

                                // Try upload run cmd..
                                ret = SendToOBD(
                                        51,
                                        127,
                                        0,
                                        0,
                                        g_pUpdateObd,
                                        true);

                                if (ret == 0) {
                                    // Success, the device response selects the next state
                                } else {
                                    // runRetry counts failed sends only, so the fourth failure
                                    // ends the update; return code 10 is kept and any other code
                                    // becomes 21.
                                    if (runRetry < 3) {
                                        runRetry++;
                                        Log.e(TAG, "UpdateObdThread()::Fw update run retry #" + runRetry);
                                    } else {
                                        Log.e(TAG, "UpdateObdThread()::Fw update run fail.");
                                        ret = ((ret == 10) ? 10 : 21);    // update fail...
                                        g_pUpdateObd.m_state = ObdUtils.MAKEWORD(3, 5);   // ending
                                    }
                                }
                                break;

                            // The erase command carries the image header as its payload; data is
                            // released afterwards and rebuilt when step 35 starts.
                            case 3:
                                if (g_pUpdateObd.data == null)
                                    g_pUpdateObd.new_stOBDDATA();

                                // rom erase cmd...
                                Log.e(TAG, "UpdateObdThread()::Try rom erase cmd.");
                                System.arraycopy(g_pUpdateObd.header.getByteArrayData(), 0, g_pUpdateObd.data.buf, 0, ObdCommonStructures.OBDCOMMHEADER.BYTESIZE);
                                g_pUpdateObd.data.len = ObdCommonStructures.OBDCOMMHEADER.BYTESIZE;

                                // Try rom erase operation...
                                ret = SendToOBD(
                                        51,
                                        16,
                                        0,
                                        0,
                                        g_pUpdateObd,
                                        true);

                                // Same rule as the run step: a fourth failed erase send ends the
                                // update with code 10 or 21.
                                if (ret != 0) {
                                    if (eraseRetry < 3) {
                                        eraseRetry++;
                                        Log.e(TAG, "UpdateObdThread()::Fw rom erase cmd retry #" + eraseRetry);
                                    } else {
                                        Log.e(TAG, "UpdateObdThread()::Fw rom erase cmd fail.");
                                        ret = ((ret == 10) ? 10 : 21); // erase cmd fail...
                                        g_pUpdateObd.m_state = ObdUtils.MAKEWORD(3, 5);   //ending
                                    }
                                }

                                g_pUpdateObd.data = null;   // Release memory..
                                break;

                            // Reached when HandlePacketTypeFWU sees the erase ack (index 17); the
                            // cached firmware version bytes in g_in are zeroed before writing
                            // starts.
                            case 19:
                                // Firmware rom erase complete...
                                if (g_in != null && g_in.ObdFwVer != null && g_in.ObdFwVer.ver != null) {    // OBD infomation invalid version
                                    g_in.ObdFwVer.ver[0] = 0;
                                    g_in.ObdFwVer.ver[1] = 0;
                                    g_in.ObdFwVer.ver[2] = 0;
                                    g_in.ObdFwVer.ver[3] = 0;
                                }

                                g_pUpdateObd.m_state = ObdUtils.MAKEWORD(35, 2);
                                Log.e(TAG, "UpdateObdThread()::Fw rom erase complete.");
                                break;

                            case 35:
                                if (g_pUpdateObd.data == null)
                                    g_pUpdateObd.new_stOBDDATA();

                                // wait for the ack of the last sent frame
                                if(last_send_frame_num != g_pUpdateObd.frame && idle < 100) {
                                    ObdUtils.Sleep(100);
                                    idle++;
                                    break;
                                }

                                Log.d(TAG, "FWU_BLE tx:"+g_pUpdateObd.frame);
                                // Records the frame number the write ack for this send will
                                // produce.
                                last_send_frame_num = (short) (g_pUpdateObd.frame+1);

                                // Copy data to buffer ..
                                int offset = ObdCommonStructures.OBDCOMMHEADER.BYTESIZE + (g_pUpdateObd.frame * g_pUpdateObd.m_FwUpMaxSize);
                                int leftsize = iFirmwareSize - offset;

                                // Once fewer than 22 bytes remain past the offset, writing stops
                                // and the verify step 51 begins with its counter reset.
                                if (leftsize < 22) {
                                    g_pUpdateObd.m_state = ObdUtils.MAKEWORD(51, 2);   // Update Operation completed...
                                    g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(51, 2), 0);
                                    verifyRetry = 0;
                                    idle = 0;
                                } else {
                                    if (leftsize >= g_pUpdateObd.m_FwUpMaxSize) {
                                        // While the header is shorter than one chunk, offset /
                                        // m_FwUpMaxSize equals frame, so this sends frame + 1, the
                                        // value the write ack must echo.
                                        g_pUpdateObd.data.frame = (short) ((offset / g_pUpdateObd.m_FwUpMaxSize) + 1);
                                        System.arraycopy(byFirmware, offset, g_pUpdateObd.data.buf, 0, g_pUpdateObd.m_FwUpMaxSize);
                                        g_pUpdateObd.data.len = g_pUpdateObd.m_FwUpMaxSize;
                                    } else {
                                        g_pUpdateObd.data.frame = (short) ((offset / g_pUpdateObd.m_FwUpMaxSize) + 1);
                                        // Final partial chunk: only the remaining bytes are copied
                                        // and sent.
                                        System.arraycopy(byFirmware, offset, g_pUpdateObd.data.buf, 0, leftsize);
                                        g_pUpdateObd.data.len = leftsize;
                                    }

                                    ret = SendToOBD(
                                            51,
                                            32,
                                            0,
                                            0,
                                            g_pUpdateObd,
                                            send_delay == 0 ? false : true,
                                            retry_time);

                                    // Progress is the share of the file already passed; offset
                                    // 5000 of a 10000-byte file reports 50.
                                    if (ret == 0) {
                                        if (g_pUpdateObd.m_callback != null)
                                            g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(35, 2), (int) (((double) offset * 100) / (double) iFirmwareSize));
                                        writeRetry = 0;
                                    } else {
                                        // A failed send leaves frame unchanged, so after the ack
                                        // wait the same chunk goes out again; writeRetry resets on
                                        // each success, so only a fourth consecutive failure ends
                                        // the update.
                                        if (writeRetry < 3) {
                                            writeRetry++;
                                            Log.e(TAG, "UpdateObdThread()::Fw bianry write retry #" + writeRetry + " (frame=" + g_pUpdateObd.frame + ")");
                                        } else {
                                            ret = ((ret == 10) ? 10 : 21);  // write fail...
                                            g_pUpdateObd.m_state = ObdUtils.MAKEWORD(3, 5);   //ending
                                        }
                                    }
                                    idle = 0;
                                }
                                break;

                            case 51:
                                // verify cmd...
                                SendToOBD(51, 48, 0, 0, g_pUpdateObd, true);

                                if (ObdUtils.HIBYTE(ObdUtils.LOWORD(g_dwLibState)) != 16) {
                                    g_pUpdateObd.m_state = ObdUtils.MAKEWORD(0, 5);   //ending
                                    g_pUpdateObd.frame = 0;
                                    ObdUtils.Sleep(1000);
                                } else {
                                    // While the state byte stays 16, verifyRetry counts passes,
                                    // and on the seventh pass (verifyRetry 6) code 28 and the end
                                    // code are reported.
                                    if (verifyRetry > 5) {
                                        g_pUpdateObd.m_state = ObdUtils.MAKEWORD(0, 2);
                                        g_pUpdateObd.frame = 0;
                                        g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(28, 4), 0);
                                        g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(0, 5), 100);
                                        g_pUpdateObd = null;
                                        return;
                                    }
                                    verifyRetry++;
                                }
                                break;
                        }
                    }
                }   // End fw valid check...
                else {
                    // The image could not be read: code 22, then the end code.
                    if (g_pUpdateObd.m_callback != null) {
                        g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(22, 4), 0);
                        g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(0, 5), 100);
                        g_pUpdateObd = null;
                        return;
                    }
                }
            } //End ENTER to FWU MODE;

            // A nonzero ret is reported as error code ret at 100 percent; success and abort
            // instead pause 2 s, and both then report the end code.
            if(g_pUpdateObd.m_callback != null) {
                if (ret != 0)
                    g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT((short) ret, 4), 100);
                else {
                    ObdUtils.Sleep(2*1000);
                }

                g_pUpdateObd.m_callback.UpdateOBDProgressChanged(ObdUtils.MAKEINT(0, 5), 100);
            }
            g_pUpdateObd = null;
        }
    } // End of UpdateObdThread()

    /**
     * Must be called before UpdateOBD_start, since every send and the mode change fail without an
     * output stream.
     */
    public void setOut(ObdOut pOut, ObdInput in)
    {
        g_pOut = pOut;
        g_in = in;
    }

    /**
     * True while an update record exists and has not been asked to abort.
     */
    public boolean isRunning() {
        if(g_pUpdateObd != null)
            return (g_pUpdateObd.m_IsAbort == true ? false:true);
        else
            return false;
    }

    /*
	** Handles a firmware update response packet and advances the update state.
 */
    public boolean HandlePacketTypeFWU(byte[] packet, int nlen) {
        // Returns true when the reply moved the state (to erase, erase complete, verify done) or
        // acked the expected frame; the resume path changes the state but returns false.
        boolean ret =false;

        if(g_pUpdateObd == null) return ret;

        // The reply buffer is sized to the current chunk, so setData rejects a packet whose
        // payload is larger.
        BP_FWUP_COM response = new BP_FWUP_COM(g_pUpdateObd.m_FwUpMaxSize);
        if (response.setData(packet, nlen) == false) return ret;

        switch (response.index.index) {
            case 15:
                Log.d(TAG, "Firmware update debug mode..");
                break;

            case 127:
                // A run-command reply is honored only while the thread is at step 0; its payload
                // holds the header the device already has.
                if(ObdUtils.LOBYTE((short) g_pUpdateObd.m_state) == 0) {		// waiting for the run cmd response
                    ObdCommonStructures.OBDCOMMHEADER header = new ObdCommonStructures.OBDCOMMHEADER();
                    header.setData(response.data);

                    // A checksum matching the file header plus a frame index above 100 resumes
                    // writing at that frame; anything else restarts with an erase.
                    if( (header.CheckSum == g_pUpdateObd.header.CheckSum) &&
                            (response.idx_frame > 100) ) {
                        // Matching checksum: resume writing from the reported frame
                        g_pUpdateObd.frame = response.idx_frame;
                        g_pUpdateObd.m_state = ObdUtils.MAKEWORD(35, 2);
                    } else {
                        g_pUpdateObd.m_state = ObdUtils.MAKEWORD(3, 2);	// Go to erase...
                        ret = true;
                    }
                }
                break;

            case 49:
                // The verify ack ends the update only while the thread is in the verify step.
                if(ObdUtils.LOBYTE((short) g_pUpdateObd.m_state) == 51) {
                    g_pUpdateObd.m_state = ObdUtils.MAKEWORD(0, 5);
                    ret = true;
                }
                break;

            case 17:
                // The erase ack counts only while the thread is in the erase step.
                if(ObdUtils.LOBYTE((short) g_pUpdateObd.m_state) == 3) {
                    g_pUpdateObd.m_state = ObdUtils.MAKEWORD(19, 2);
                    ret = true;
                }
                break;

            case 33:
                Log.d(TAG, "FWU_BLE rx:" + response.idx_frame +","+ g_pUpdateObd.frame);
                // A write ack is accepted only when it names frame + 1; a stale or duplicate ack
                // leaves frame unchanged, so the thread keeps waiting and then resends.
                if(g_pUpdateObd.frame+1 != response.idx_frame) {
                    Log.d(TAG, String.format("INDEX_FWUP_WRITE_ACK::Write frame=%d,  Response frame=%d", g_pUpdateObd.frame, response.idx_frame));
                    ret = false;
                } else {
                    g_pUpdateObd.frame ++;
                    ret = true;
                }
                break;

            case 34:
                // A NAK leaves frame unchanged, so the thread resends the same chunk after its ack
                // wait.
                Log.e(TAG, "Firmware update write packet Nak..");
                ret = false;
                break;
        } // End of switch...

        return ret;
    }

    /*
    ** @return 0 when the update thread was started, otherwise an error code
    */
    public int UpdateOBD_start(String filepath, UpdateOBDProgressChangedListener callback) {
        // Chunk size is 440 bytes over classic Bluetooth and 1760 otherwise; UPDATEOBD keeps 1760
        // as the largest value.
        int nlen = (ObdConnectorFactory.getCurConnectorType() == ObdConnectorFactory.ConnectorType.CONN_BT ? 440 : 1760);

        // Checks run in order and return 5 for no callback, 11 when an update is active, 15 for a
        // missing file.
        if (callback == null) {
            Log.e(TAG, "UpdateOBD_start()::Not assigned progress callback.");
            return 5;
        }

        if(g_pUpdateObd != null) {
            Log.e(TAG, "UpdateOBD_start()::Already in progress.");
            return 11;
        }

        File file = new File(filepath);
        if(file.exists() == false) {
            Log.e(TAG, "UpdateOBD_start()::UpdateFile not found.");
            return 15;
        }

        // The record is stored before the thread starts, so isRunning and HandlePacketTypeFWU see
        // the update at once.
        g_pUpdateObd = new UPDATEOBD(nlen);
        g_pUpdateObd.m_path = filepath;
        g_pUpdateObd.m_IsAbort = false;
        g_pUpdateObd.m_callback = callback;
        g_pUpdateObd.m_Thread = new UpdateObdThread();
        g_pUpdateObd.m_Thread.start();

        return 0;
    }

    public void UpdateOBD_setAbort() {
        // The thread reads this flag on each loop pass and then reports the end code after its 2 s
        // pause.
        if(g_pUpdateObd != null)
            g_pUpdateObd.m_IsAbort = true;

        if(g_pOut != null)
            g_pOut.clearWaitEvent();        // break expired time wait..
    }

    public void  setdwLibState(int dwLibState) {
        // The update thread reads this value when it starts and on each verify pass.
        g_dwLibState = dwLibState;
    }

    public void intputGroupData() {
        if(g_pUpdateObd == null)
            return;

        ObdUtils.LOBYTE((short) g_pUpdateObd.m_state);
    }

    /**
     * Parses a 60-byte ack/nak packet and returns early for debug index 15, when no update is
     * active, or when the group state low byte is not 35.
     */
    public void set_BP_STATES_H_FWUPDATE(byte[] packet) {
        FW_ACK_NAK response = new FW_ACK_NAK();
        if (response.setData(packet) == false)
            return;

        if(response.index.index == 15) {
            return;
        }

        if(g_pUpdateObd == null) return;
        if(response.header.state_L != 35) return;

        ObdUtils.LOBYTE((short) g_pUpdateObd.m_state);
    }

    private boolean setObdModeChange(byte mode) {
        if(g_pOut == null) {
            Log.e(TAG, "OutputCallback has not registered !!!");
            return false;
        }

        // Returns false when no output stream is set.
        return g_pOut.setObdModeChange(mode);
    }

    /**
     * Wraps a FWU sub-packet (command index, frame from pData.data and its payload) in an A2000
     * packet and sends it with the given wait; returns 1 without an output stream, 28 without
     * pData, otherwise the Send result. pData.data must be non-null.
     */
    private int SendToOBD(int group, int index, int group_s, int index_s, UPDATEOBD pData, boolean bMode, long time) {
        int ret = 0;

        if(g_pOut == null) {
            Log.e(TAG, "OutputCallback has not registered !!!");
            return 1;
        }

        ObdCommonStructures.BP_A2000_PACKET data = new ObdCommonStructures.BP_A2000_PACKET();
        data.hdr.len = 61;
        data.hdr.swfilter = 0;
        data.hdr.type = ObdCommonStructures.PACKET_TYPE_FWU;

        if(pData != null) {
            BP_FWUP_COM fwp = new BP_FWUP_COM(pData.m_FwUpMaxSize);		// make packet buffer
            fwp.index.sender = ObdCommonStructures.SENDER_APP;
            fwp.index.index = (byte)index;
            fwp.idx_frame = 0;
            fwp.idx_frame = pData.data.frame;
            fwp.setBinaryData(pData.data.buf, pData.data.len);

            data.putDataBuffer(fwp.getByteArrayData());
            ret = g_pOut.Send(data, time);
        } else
            ret = 28;

        return ret;
    }

    private int SendToOBD(int group, int index, int group_s, int index_s, UPDATEOBD pData, boolean bMode) {
        // Uses a 10 s wait.
        return SendToOBD(group, index, group_s, index_s, pData, bMode, 10 * 1000);
    }

    /**
     * Sums the image as little-endian 16-bit words with wraparound; bytes 01 00 FF FF give 0x0001
     * + 0xFFFF = 0x10000, which wraps to 0 and passes. Odd lengths are rejected.
     */
    private boolean isValidData(byte[] data, int len) {
        boolean bSts = false;

        short checksum = 0;

        if(len %2 != 0) return false;

        ByteBuffer rsp = ByteBuffer.wrap(data, 0, len);

        //read Byte-Array with Short unit (LITTLE-ENDIAN)
        rsp.order(ByteOrder.LITTLE_ENDIAN);

        try {
            for(int i=0;i<len/2;i++) {
                checksum += rsp.getShort();
            }
        } catch (Exception e) {
            // keep the sum read so far
        }

        if(checksum == 0)
            bSts = true;

        return bSts;
    }

    // Firmware update 헤더 구조체..(44 byte)
    public class BP_FWUP_HEADER {
        /**
         * 44-byte layout: a 4-byte int, four shorts (8 bytes), two single bytes and 30 reserved
         * bytes, 4 + 8 + 1 + 1 + 30 = 44.
         */
        public int verify_cs;              // 0
        public short[] ver = new short[4];        // 4
        public byte colon;                 // 12
        public byte dummy;                 // 13
        public byte[] reserved = new byte[30];    // 14
    } // End of BP_FWUP_HEADER()

    // Firmware update data 구조체..(60 byte)
    public static class BP_FWUP_COM {
        /**
         * Wire layout is one index byte, one dummy byte and a little-endian 2-byte frame
         * (HDR_SIZE, 4 bytes), then the payload.
         */
        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public byte dummy;                 // 1
        public short idx_frame;     // 2
        public byte[] data;         // 4
        public int dataLen;

        public BP_FWUP_COM(int size) {
            data = new byte[size];
            dataLen = 0;
        }

        public boolean setData(byte[] packet, int datalen) {
            if(packet == null) return false;
            // Rejects a length shorter than the 4-byte header, longer than the packet, or with
            // more payload than the buffer holds.
            if((datalen < BP_FWUP_COM.HDR_SIZE) || (datalen > packet.length)
                    || (datalen - BP_FWUP_COM.HDR_SIZE > data.length)) return false;

            ByteBuffer resp = ByteBuffer.wrap(packet);
            resp.order(ByteOrder.LITTLE_ENDIAN);

            index.setData(resp.get());
            dummy = resp.get();
            idx_frame = resp.getShort();
            dataLen = datalen - BP_FWUP_COM.HDR_SIZE;
            resp.get(data, 0, dataLen);

            return true;
        }

        public boolean setBinaryData(byte[] packet, int datalen) {
            // Rejects a payload longer than the buffer; otherwise copies it and records its
            // length.
            if((packet == null) || (datalen >data.length)) return false;

            System.arraycopy(packet, 0, this.data, 0, datalen);
            dataLen = datalen;

            return true;
        }

        public byte[] getByteArrayData() {
            // The packet is the 4-byte header plus dataLen payload bytes; a 440-byte chunk gives
            // 444 bytes.
            ByteBuffer resp = ByteBuffer.allocate(dataLen + HDR_SIZE);
            resp.order(ByteOrder.LITTLE_ENDIAN);

            resp.put(index.getByteData());
            resp.put(dummy);
            resp.putShort(idx_frame);

            if(dataLen > 0)
                resp.put(data, 0, dataLen);

            return resp.array();
        }

        public static final int BYTESIZE = 60;
        public static final int HDR_SIZE = 4;
    }

    private class FW_ACK_NAK
    {
        public static final int BYTESIZE = 60;

        public ObdCommonStructures.BP_A2000_INDEX index = new ObdCommonStructures.BP_A2000_INDEX();
        public ObdCommonStructures.GROUP_HEADER header = new ObdCommonStructures.GROUP_HEADER();
        public byte reserved;
        public short idx_frame;      // 2
        public byte[] data = new byte[54];

        public FW_ACK_NAK() {}

        public boolean setData(byte[] packet) {
            // Fields read below total 1 + 2 + 1 + 2 + 54 = 60 bytes, so shorter packets are
            // refused.
            if((packet == null) || (packet.length < BYTESIZE)) return false;

            ByteBuffer rsp = ByteBuffer.wrap(packet);
            rsp.order(ByteOrder.LITTLE_ENDIAN);

            index.setData(rsp.get());
            header.setData(rsp.get(), rsp.get());
            reserved = rsp.get();
            idx_frame = rsp.getShort();
            rsp.get(data);

            return true;
        }
    }

    // OBD에게 업데이트 요청에 대한 구조체
    private class UPDATEOBD {
        /**
         * High byte is the phase and low byte the step; both the update thread and
         * HandlePacketTypeFWU write it.
         */
        public int m_state;

        public UpdateOBDProgressChangedListener m_callback;
        public Thread m_Thread;
        public boolean m_IsAbort;
        public String m_path;
        /**
         * Index of the next chunk to write: advanced by matching write acks, set on resume,
         * cleared at verify end.
         */
        public short frame;
        /**
         * Matches the 1760-byte buf in _stOBDDATA, so one chunk always fits.
         */
        public int m_FwUpMaxSize = 1760;

        public ObdCommonStructures.OBDCOMMHEADER header;
        public _stOBDDATA data;

        public UPDATEOBD() {
            header = new ObdCommonStructures.OBDCOMMHEADER();
            data = new _stOBDDATA();
        }

        public UPDATEOBD(int size) {
            // Sizes below 1760 shrink the chunk; larger sizes keep 1760.
            if(size < 1760)
                m_FwUpMaxSize = size;

            header = new ObdCommonStructures.OBDCOMMHEADER();
            data = new _stOBDDATA();
        }

        public void new_stOBDDATA() {
            // Rebuilds the buffer only after the erase step has released it.
            if(data == null)
                data = new _stOBDDATA();
        }

        /**
         * Copies every field except m_IsAbort; header and data are copied into this record's own
         * objects.
         */
        public boolean setData(UPDATEOBD pObd) {
            if(pObd == null) return false;
            m_state = pObd.m_state;
            m_callback = pObd.m_callback;
            m_Thread = pObd.m_Thread;
            m_path = pObd.m_path;
            frame = pObd.frame;

            header.setData(pObd.header);
            data.setData(pObd.data);
            m_FwUpMaxSize = pObd.m_FwUpMaxSize;

            return true;
        }

        public class _stOBDDATA {
            public short frame;
            int len;
            public byte[] buf = new byte[1760];

            public boolean setData(_stOBDDATA pObdData)
            {
                boolean bReturn = false;

                if(pObdData != null) {
                    if(pObdData.buf != null) {
                        this.frame = pObdData.frame;
                        this.len = pObdData.len;
                        // Copies len bytes, so the source len must not exceed 1760.
                        System.arraycopy(pObdData.buf, 0, this.buf, 0, this.len);
                        bReturn = true;
                    }
                }

                return bReturn;
            }
        }
    } // End of UPDATEOBD
}
