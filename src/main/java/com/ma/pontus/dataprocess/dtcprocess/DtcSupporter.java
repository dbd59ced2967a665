/*
 * Turns a list of raw 16-bit failure codes, such as the one DtcReadingSupporter.getCodes returns,
 * into display objects. findDtc formats each code with toSaeCode, looks that string up in
 * DESCRIPTIONS and wraps both in an immutable DtcObject. The map is filled once by the static
 * block when the class loads, and nothing in the class writes to it after that.
 */
package com.ma.pontus.dataprocess.dtcprocess;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns raw 2-byte failure codes into their SAE J2012 form (P0301) with a description from the
 * small table below. Codes not in the table get DESCRIPTION_UNKNOWN.
 */
public class DtcSupporter {
    /**
     * findDtc uses this text whenever the map lookup misses, so a code with no entry still yields
     * an object.
     */
    public static final String DESCRIPTION_UNKNOWN = "No description for this code. See the vehicle's service information.";

    // bits 15-14 of a code: the system it belongs to
    private static final char[] SYSTEMS = {'P', 'C', 'B', 'U'};

    /**
     * The lookup is an exact string match, so each key must be written exactly as toSaeCode
     * produces it: a capital letter, one digit and three uppercase hex digits.
     */
    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("P0100", "Mass or volume air flow circuit malfunction");
        DESCRIPTIONS.put("P0101", "Mass or volume air flow circuit range/performance problem");
        DESCRIPTIONS.put("P0110", "Intake air temperature circuit malfunction");
        DESCRIPTIONS.put("P0115", "Engine coolant temperature circuit malfunction");
        DESCRIPTIONS.put("P0120", "Throttle position sensor A circuit malfunction");
        DESCRIPTIONS.put("P0130", "O2 sensor circuit malfunction (bank 1 sensor 1)");
        DESCRIPTIONS.put("P0171", "System too lean (bank 1)");
        DESCRIPTIONS.put("P0172", "System too rich (bank 1)");
        DESCRIPTIONS.put("P0300", "Random/multiple cylinder misfire detected");
        DESCRIPTIONS.put("P0301", "Cylinder 1 misfire detected");
        DESCRIPTIONS.put("P0302", "Cylinder 2 misfire detected");
        DESCRIPTIONS.put("P0303", "Cylinder 3 misfire detected");
        DESCRIPTIONS.put("P0304", "Cylinder 4 misfire detected");
        DESCRIPTIONS.put("P0335", "Crankshaft position sensor A circuit malfunction");
        DESCRIPTIONS.put("P0340", "Camshaft position sensor circuit malfunction");
        DESCRIPTIONS.put("P0401", "Exhaust gas recirculation flow insufficient");
        DESCRIPTIONS.put("P0420", "Catalyst system efficiency below threshold (bank 1)");
        DESCRIPTIONS.put("P0442", "Evaporative emission system leak detected (small leak)");
        DESCRIPTIONS.put("P0455", "Evaporative emission system leak detected (large leak)");
        DESCRIPTIONS.put("P0500", "Vehicle speed sensor malfunction");
        DESCRIPTIONS.put("P0505", "Idle control system malfunction");
        DESCRIPTIONS.put("P0562", "System voltage low");
        DESCRIPTIONS.put("P0563", "System voltage high");
        DESCRIPTIONS.put("P0700", "Transmission control system malfunction");
        DESCRIPTIONS.put("P2002", "Diesel particulate filter efficiency below threshold (bank 1)");
        DESCRIPTIONS.put("P2463", "Diesel particulate filter soot accumulation");
        // Keys outside the P group decode from raw codes with the high bits set: C0035 is raw
        // 0x4035, U0100 is 0xC100 and U0121 is 0xC121.
        DESCRIPTIONS.put("C0035", "Left front wheel speed sensor circuit");
        DESCRIPTIONS.put("U0100", "Lost communication with ECM/PCM");
        DESCRIPTIONS.put("U0121", "Lost communication with ABS control module");
    }

    /**
     * An immutable pair of the formatted code and its description, handed out by findDtc.
     */
    public static class DtcObject {
        private final String mCode;
        private final String mDescription;

        public DtcObject(String code, String description) {
            mCode = code;
            mDescription = description;
        }

        public String getCode() {
            return mCode;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * One object per code, in the order given. Null codes give null.
     */
    public static DtcObject[] findDtc(List<Integer> codes) {
        if (codes == null) {
            return null;
        }
        // An empty list gives an empty array, not null.
        DtcObject[] dtcObjects = new DtcObject[codes.size()];
        for (int i = 0; i < dtcObjects.length; i++) {
            // The Integer is unboxed here, so a null element in the list throws a
            // NullPointerException.
            String code = toSaeCode(codes.get(i));
            String description = DESCRIPTIONS.get(code);
            dtcObjects[i] = new DtcObject(code, description != null ? description : DESCRIPTION_UNKNOWN);
        }
        return dtcObjects;
    }

    /**
     * Bits 15-14 pick P, C, B or U, bits 13-12 the first digit, and the low 12 bits are three hex
     * digits: 0x0301 gives P0301, 0xC100 gives U0100.
     */
    private static String toSaeCode(int rawCode) {
        // For example, 0x4035 shifted right by 14 and masked gives 1, which picks 'C'; bits 13-12
        // give 0; and 0x035 pads to "035", which makes C0035. Because every part is masked, bits
        // above 15 and negative values still index SYSTEMS within 0-3. The 12-bit mask also keeps
        // %03X to exactly three digits. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%c%d%03X", SYSTEMS[(rawCode >> 14) & 0x03], (rawCode >> 12) & 0x03, rawCode & 0x0FFF);
    }
}
