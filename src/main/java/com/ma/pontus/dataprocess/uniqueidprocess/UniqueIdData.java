package com.ma.pontus.dataprocess.uniqueidprocess;

/**
 * The HUD's unique id: eight bytes, each kept as 0 to 255.
 */
public class UniqueIdData {
    private static final String TAG = "UniqueIdData";

    private static int[] ID_NUMBERS = new int[8];

    /**
     * Created eagerly, after ID_NUMBERS (the constructor fills it), so every caller shares this
     * one instance.
     */
    private static UniqueIdData mInstance = new UniqueIdData();

    private UniqueIdData() {
        reset();
    }

    public static UniqueIdData getInstance() {
        return mInstance;
    }

    public void reset() {
        for (int i = 0; i < ID_NUMBERS.length; i++) {
            ID_NUMBERS[i] = 0;
        }
    }

    public void setId(int id, int index) {
        ID_NUMBERS[index] = id;
    }
}
