/*
 * Keeps one shared car code as eight int slots of character codes, written slot by slot through
 * setId and read back as text. The array is static, so all callers share it; construction and
 * reset fill each slot with the character '0'.
 */
package com.soltavel.hud.dataprocess.carcodeprocess;

public class CarCodeData {
    private static final String TAG = "CarCodeData";

    private static int[] ID_NUMBERS = new int[8];

    private static CarCodeData mInstance = new CarCodeData();

    private CarCodeData() {
        for(int i=0; i< ID_NUMBERS.length; i++) {
            ID_NUMBERS[i] = '0';
        }
    }

    public static CarCodeData getInstance() {
        return mInstance;
    }

    public void reset()
    {
        for (int i = 0; i < ID_NUMBERS.length; i++) {
            ID_NUMBERS[i] = '0';
        }
    }

    public void setId(int id, int index) {
        ID_NUMBERS[index] = id;
    }

    public int getId(int index) {
        return ID_NUMBERS[index];
    }

    public int[] getIds() { return ID_NUMBERS; }

    public String getCarCodeString() {
        String str = "";
        // Stops before the last slot, so only seven characters are joined.
        for (int i = 0; i < ID_NUMBERS.length - 1; i++) {
            str += (char)ID_NUMBERS[i];
        }

        return str;
    }
}
