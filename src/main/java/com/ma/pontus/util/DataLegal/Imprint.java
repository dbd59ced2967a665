/*
 * Holds one HTML imprint notice as a compile-time String constant made of five bold paragraphs
 * joined by newlines.
 */
package com.ma.pontus.util.DataLegal;

public class Imprint {
    /**
     * An HTML parser treats the "\n" between paragraphs as whitespace, so it does not change the
     * rendered result.
     */
    public static final String EN_GB = "<p><strong>NORTHWIND HUD</strong></p>\n" +
            "<p><strong>[Maintenance Service Center]</strong></p>\n" +
            "<p><strong>Please check with your dealer or authorized place of installation.</strong></p>\n" +
            "<p><strong>Northwind Head Up Display (NORTHWIND HUD) is a registered trademark of Northwind Co. Ltd.</strong></p>\n" +
            "<p><strong>All rights of the program are the property of the manufacturer and seller and are protected under copyright laws and regulations.</strong></p>";
}
