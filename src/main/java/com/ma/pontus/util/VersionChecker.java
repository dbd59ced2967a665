package com.ma.pontus.util;

public class VersionChecker {

    /**
     * version string format: [0-9]*(.[0-9]*)*
     * Compares the first differing numeric part; if one version is a prefix
     * of the other, the one with more parts is greater.
     *
     * version : 1.2, version2 : 1.0.1 -> 1=1, 2>0 return 1
     * version : 1.0.1, version2 : 1.0.1 -> 1=1, 0=0, 1=1 return 0
     * version : 1.0, version2 : 1.0.1 -> 1=1, 0=0, shorter return -1
     */
    public static int compareGeneralVersions(String version, String version2) {
        int compareResult = 0;

        String[] verStrArray = version.split("\\.");
        String[] ver2StrArray = version2.split("\\.");

        int i = 0;
        // Parts that differ as text are compared as numbers, so "01" and "1" are the same part
        // and the later parts still decide: "1.01.2" against "1.1.3" returns -1. Such a part that
        // is not a number throws NumberFormatException here.
        while(i < verStrArray.length && i < ver2StrArray.length &&
                (verStrArray[i].equals(ver2StrArray[i])
                        || Integer.valueOf(verStrArray[i]).equals(Integer.valueOf(ver2StrArray[i])))) {
            i++;
        }

        if (i >= verStrArray.length || i >= ver2StrArray.length) {
            // One part list is a prefix of the other, so the longer list wins. "1.0" against
            // "1.0.1" gives signum(2 - 3) = -1.
            compareResult = Integer.signum(verStrArray.length - ver2StrArray.length);
        }
        else {
            // The first differing parts, both numbers by now.
            Integer num1 = Integer.valueOf(verStrArray[i]);
            Integer num2 = Integer.valueOf(ver2StrArray[i]);
            compareResult = Integer.signum(num1.compareTo(num2));
        }

        return compareResult;
    }

    /**
     * @param test : version string to compare
     * @param oppt : another version string to compare
	 * @return 1  -> test > oppt
     * 		   -1 -> test < oppt
     * 		   0  -> test = oppt
     */
    public static int compareBasedOnMAFormat3Number(String test, String oppt) {
    	// Both strings need at least three dot-separated parts, or indexing throws. The first two
    	// are compared numerically, the third by compareRevisions, and any further parts are
    	// ignored.
    	final int ENCODE_RANGE = 2;

        String[] testArray = test.split("\\.");
        String[] opptArray = oppt.split("\\.");

        int[] testEncodedStrArray = new int[ENCODE_RANGE];
        int[] opptEncodedStrArray = new int[ENCODE_RANGE];
        for(int i = 0; i < ENCODE_RANGE; i++) {
            testEncodedStrArray[i] = Integer.valueOf(testArray[i]);
            opptEncodedStrArray[i] = Integer.valueOf(opptArray[i]);
        }

        int testRevision = Integer.valueOf(testArray[2]);
        int opptRevision = Integer.valueOf(opptArray[2]);

        int majorToMinorCompare = compareFromMajorToMinor(testEncodedStrArray, opptEncodedStrArray);
        if(majorToMinorCompare != 0) {
            return majorToMinorCompare;
        }

        return compareRevisions(testRevision, opptRevision);
    }

    private static int compareFromMajorToMinor(int[] testEncodedStrArray, int[] opptEncodedStrArray) {
        for(int i = 0; i < testEncodedStrArray.length; i++) {
            int testDigit = testEncodedStrArray[i];
            int opptDigit = opptEncodedStrArray[i];

            if(testDigit > opptDigit) {
                return 1;
            }
            else if(testDigit < opptDigit) {
                return -1;
            }
        }

        return 0;
    }

    private static int compareRevisions(int testRevision, int opptRevision) {
        // A revision that is a multiple of 10 ranks 10 higher. 20 becomes 30, so 20 against 25
        // returns 1, and 0 becomes 10, so 0 against 5 returns 1.
        if(testRevision % 10 == 0) {
            testRevision += 10;
        }

        if(opptRevision % 10 == 0) {
            opptRevision += 10;
        }

        if(testRevision < opptRevision) {
            return -1;
        }
        else if(testRevision > opptRevision) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * Needs at least two parts. The second part is cut to 2 characters: "3.145.2" gives "V3.14".
     */
    public static String parseDisplayedAppVersion(String version) {
    	String displayVersion = "";

    	String verStrArray[] = version.split("\\.");
    	displayVersion += ("V" + verStrArray[0] + ".");

		String rev = verStrArray[1];
        if(rev.length() > 2) {
    		rev = verStrArray[1].substring(0, 2);
    	}
    	displayVersion += rev;

    	return displayVersion;
    }

    public static String parseDisplayedMicomVersion(String version) {
        // Uses the same format as parseDisplayedVersion.
        return parseDisplayedVersion(version);
    }

    public static String parseDisplayedVersion(String version) {
        // ver. format :
        // MAJOR.MINOR.ReVISION.SUVISION
        // ex) 2.0.11.0 -> V2.011
        // ex) 2.0.11.1 -> V2.0111

        String displayVersion = "";

        // Needs at least four parts, or indexing throws. The minor and revision parts are joined
        // with no separator.
        String verStrArray[] = version.split("\\.");
        displayVersion += ("V" + verStrArray[0] + "." + verStrArray[1] + verStrArray[2]);

        // Parsing drops leading zeros, so a sub-revision of "01" is appended as "1". A non-numeric
        // sub-revision throws.
        int subRevision = Integer.parseInt(verStrArray[3]);
        if(subRevision != 0) {
            displayVersion += subRevision;
        }

        return displayVersion;
    }

}
