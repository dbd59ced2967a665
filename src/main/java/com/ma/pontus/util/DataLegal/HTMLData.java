/*
 * Holds terms-of-use text as ready-made HTML markup in public static String constants, and nothing
 * is computed at run time. Each constant is a chain of string literals joined by +, so the
 * compiler folds it into one compile-time constant string. Java inlines such constants into every
 * class that reads them, so edited text only reaches a caller once that caller is recompiled too.
 * There is no shared mutable state and no call order to keep, and any code can read the fields
 * without creating an instance.
 */
package com.ma.pontus.util.DataLegal;

/**
 * The class declares no constructor, so Java supplies a public no-argument one, but an instance
 * adds nothing because both fields are static; read them as HTMLData.TERM_DE_EN and
 * HTMLData.TERM_DE_KO. Each field is public, static and final, and String is immutable, so neither
 * the reference nor the text can change after the class loads. The two fields hold the same text,
 * sentence for sentence and tag for tag. A clause changed in one therefore stays as it was in the
 * other unless it is edited in both.
 */
public class HTMLData {

    /**
     * Runs of "&nbsp" indent section numbers and headings. HTML collapses ordinary spaces into
     * one, but it keeps non-breaking spaces, so they must not be swapped for plain spaces. The
     * string has no line breaks and no outer wrapper element, so it is meant to be rendered by an
     * HTML parser, not shown as plain text. Each literal is one paragraph or heading, so a clause
     * can be edited, added or removed by changing one literal and keeping the + that joins it to
     * the next.
     */
    public static final String TERM_DE_EN = "<p>&nbsp &nbsp <strong>Terms and Conditions for Use of NORTHWIND Heads-Up Display App</strong></p>" +
            "<p>These Terms and Conditions (hereinafter referred to as \"Terms of Use”) contain the terms and conditions for downloading and using the application program for the NORTHWIND Heads-Up Display App (hereinafter referred to as \"APP\") provided by Northwind. By downloading or using the App, you (\"User\") will be deemed to have accepted these terms and conditions. If you do not accept these Terms of Use, you will not be able to download and use the app. </p>" +

            "<p><strong> 1.&nbsp &nbsp App Features</strong><p>" +
            "<p>&nbsp &nbsp 1.1 &nbsp &nbsp The NORTHWIND Head-Up Display (hereinafter referred to as \"HUD\") is a head-up display with a transparent OLED display that displays driver-related information and allows users to configure the connected HUD through the App.</p>" +
            "<p>&nbsp &nbsp 1.2 &nbsp &nbsp This App is available as a free download from the Apple App Store or the Google Play Store.  Downloads are subject to terms and conditions of Apple and Google.</p>" +
            "<p>&nbsp &nbsp 1.3 &nbsp &nbsp This app is available in iOS and Android. This app is compatible with devices with iOS 10 (or higher) or Android 4.4.4 (or higher) version. To download the app, the HUD and app must be connected to the internet. NORTHWIND does not guarantee compatibility with iOS or Android update versions or any other changes in software that are beyond the control of NORTHWIND.</p>" +
            "<p>&nbsp &nbsp 1.4 &nbsp &nbsp Users are not required to create user accounts to use the app.</p>" +
            "<p>&nbsp &nbsp 1.5 &nbsp &nbsp In the event that changes are made to these Terms of Use that are considered important to the app or to NORTHWIND, NORTHWIND will use pop-up messages to acquire user consent. If the user does not agree to the changed Terms of Use, the app will no longer be available for use. Continued use of the app will be deemed as having accepted the changed Terms of Use.</p>" +

            "<p><strong> 2.&nbsp &nbsp Using the App</strong><p>" +
            "<p>&nbsp &nbsp 2.1 Users can use the app to adjust the tilt angle of the HUD and show/hide display contents. HUD and app feature list is included within the manual provided together with the HUD.</p>" +
            "<p>&nbsp &nbsp 2.2 &nbsp &nbsp The HUD can be turned on only when the vehicle engine is on.</p>" +
            "<p>&nbsp &nbsp 2.3 &nbsp &nbsp All user-specified settings are stored only on the HUD and on your smartphone. NORTHWIND or a third party can not access recorded data.</p>" +

            "<p><strong> 3.&nbsp &nbsp Intellectual Property and Licensing Provision</strong><p>" +
            "<p>&nbsp &nbsp 3.1 &nbsp &nbsp NORTHWIND is the sole exclusive owner of all rights and usage rights for the app, including copyrights and other intellectual property rights.</p>" +
            "<p>&nbsp &nbsp 3.2 &nbsp &nbsp NORTHWIND grants you the right and license to download and use the app in accordance with these Terms of Use as long as your use of the HUD and Apps does not violate local laws and regulations. In addition, this right and license cannot be delegated or transferred yet is personal and can be withdrawn.</p>" +
            "<p>&nbsp &nbsp 3.3 &nbsp &nbsp You may not copy, modify, reverse engineer, decompile, or disassemble the app, nor allow third parties to do so. You cannot remove copyright notices from the app.</p>" +

            "<p><strong> 4.&nbsp &nbsp User Responsibilities and Exemptions</strong><p>" +
            "<p>&nbsp &nbsp 4.1 &nbsp &nbsp You are solely responsible for all activities related to your use of the app. In particular, users are required to comply with all applicable laws and regulations when using the app.</p>" +
            "<p>&nbsp &nbsp 4.2 &nbsp &nbsp NORTHWIND offers HUD and apps for use in North America, Oceania, Europe, the Middle East, and Southeast Asia.  Users shall be responsible for complying with local laws and regulations. This includes laws related to HUD and app licensing or prohibition.</p>" +
            "<p>&nbsp &nbsp 4.3 &nbsp &nbsp The user shall guarantee that all rights, licenses, and approvals required for use of app have been received and that there are no violations to the rights of third parties (including intellectual property rights, confidential information rights, privacy rights or surveillance rights). In particular, if legally stipulated, you are solely responsible for ensuring that all passengers are recorded.</p>" +
            "<p>&nbsp &nbsp 4.4 &nbsp &nbsp You warrant that you will not disclose records that infringe any patent, copyright, trademark, intellectual property, or third party publicity and privacy right or that violate laws and regulations. </p>" +
            "<p>&nbsp &nbsp 4.5 &nbsp &nbsp You are responsible for complying with all local laws, especially those that regulate the use of additional display media.</p>" +
            "<p>&nbsp &nbsp 4.6 &nbsp &nbsp Users can not use apps and/or smartphones while driving, even if such actions are to control the HUD.  In this regard, you are responsible for complying with all applicable traffic laws.</p>" +
            "<p>&nbsp &nbsp 4.7 &nbsp &nbsp The user shall indemnify NORTHWIND from claims and/or damages arising from misuse of the app. NORTHWIND shall be indemnified against all claims, particularly those related to the infringement of third party rights and/or breach of applicable local laws.</p>" +

            "<p><strong> 5.&nbsp &nbsp Warranty, Limitation of Liability</strong><p>" +
            "<p>&nbsp &nbsp 5.1 &nbsp &nbsp NORTHWIND disclaims all warranties, expressed or implied, with respect to the applicable law, to the extent permitted by law, including but not limited to the availability, performance, quality, fitness, fitness for a particular purpose, (but not limited to) the following:</p>" +
            "<p>&nbsp &nbsp 5.2 &nbsp &nbsp NORTHWIND shall not be responsible for any loss or damage which may be obtained from download or use of any app to the extent permitted by law.</p>" +

            "<p><strong> 6.&nbsp &nbsp Miscellaneous</strong><p>" +
            "<p>&nbsp &nbsp 6.1 &nbsp &nbsp In the event that relevant authorities consider any provision within these Terms of Use to be unlawful or unenforceable, it shall be replaced by enforceable provisions as close as possible to the intent of the original provision, and all other provisions shall remain in full force and effect</p>" +
            "<p>&nbsp &nbsp 6.2 &nbsp &nbsp These Terms of Use are governed by the laws and regulations of the Republic of Korea.  </p>";

    /**
     * Section and clause numbers are plain text inside the literals, not generated, so inserting a
     * clause means renumbering the clauses after it by hand. For example, adding a clause after
     * 4.3 turns 4.4 to 4.7 into 4.5 to 4.8. Double quotes inside this text are written as Java
     * escapes (\") rather than HTML entities, so they reach the page as literal quote characters.
     * The last literal ends with a semicolon instead of +, so a clause appended at the end must
     * take over that semicolon, and the old last literal needs a + added.
     */
    public static final String TERM_DE_KO = "<p>&nbsp &nbsp <strong>Terms and Conditions for Use of NORTHWIND Heads-Up Display App</strong></p>" +
            "<p>These Terms and Conditions (hereinafter referred to as \"Terms of Use”) contain the terms and conditions for downloading and using the application program for the NORTHWIND Heads-Up Display App (hereinafter referred to as \"APP\") provided by Northwind. By downloading or using the App, you (\"User\") will be deemed to have accepted these terms and conditions. If you do not accept these Terms of Use, you will not be able to download and use the app. </p>" +

            "<p><strong> 1.&nbsp &nbsp App Features</strong><p>" +
            "<p>&nbsp &nbsp 1.1 &nbsp &nbsp The NORTHWIND Head-Up Display (hereinafter referred to as \"HUD\") is a head-up display with a transparent OLED display that displays driver-related information and allows users to configure the connected HUD through the App.</p>" +
            "<p>&nbsp &nbsp 1.2 &nbsp &nbsp This App is available as a free download from the Apple App Store or the Google Play Store.  Downloads are subject to terms and conditions of Apple and Google.</p>" +
            "<p>&nbsp &nbsp 1.3 &nbsp &nbsp This app is available in iOS and Android. This app is compatible with devices with iOS 10 (or higher) or Android 4.4.4 (or higher) version. To download the app, the HUD and app must be connected to the internet. NORTHWIND does not guarantee compatibility with iOS or Android update versions or any other changes in software that are beyond the control of NORTHWIND.</p>" +
            "<p>&nbsp &nbsp 1.4 &nbsp &nbsp Users are not required to create user accounts to use the app.</p>" +
            "<p>&nbsp &nbsp 1.5 &nbsp &nbsp In the event that changes are made to these Terms of Use that are considered important to the app or to NORTHWIND, NORTHWIND will use pop-up messages to acquire user consent. If the user does not agree to the changed Terms of Use, the app will no longer be available for use. Continued use of the app will be deemed as having accepted the changed Terms of Use.</p>" +

            "<p><strong> 2.&nbsp &nbsp Using the App</strong><p>" +
            "<p>&nbsp &nbsp 2.1 Users can use the app to adjust the tilt angle of the HUD and show/hide display contents. HUD and app feature list is included within the manual provided together with the HUD.</p>" +
            "<p>&nbsp &nbsp 2.2 &nbsp &nbsp The HUD can be turned on only when the vehicle engine is on.</p>" +
            "<p>&nbsp &nbsp 2.3 &nbsp &nbsp All user-specified settings are stored only on the HUD and on your smartphone. NORTHWIND or a third party can not access recorded data.</p>" +

            "<p><strong> 3.&nbsp &nbsp Intellectual Property and Licensing Provision</strong><p>" +
            "<p>&nbsp &nbsp 3.1 &nbsp &nbsp NORTHWIND is the sole exclusive owner of all rights and usage rights for the app, including copyrights and other intellectual property rights.</p>" +
            "<p>&nbsp &nbsp 3.2 &nbsp &nbsp NORTHWIND grants you the right and license to download and use the app in accordance with these Terms of Use as long as your use of the HUD and Apps does not violate local laws and regulations. In addition, this right and license cannot be delegated or transferred yet is personal and can be withdrawn.</p>" +
            "<p>&nbsp &nbsp 3.3 &nbsp &nbsp You may not copy, modify, reverse engineer, decompile, or disassemble the app, nor allow third parties to do so. You cannot remove copyright notices from the app.</p>" +

            "<p><strong> 4.&nbsp &nbsp User Responsibilities and Exemptions</strong><p>" +
            "<p>&nbsp &nbsp 4.1 &nbsp &nbsp You are solely responsible for all activities related to your use of the app. In particular, users are required to comply with all applicable laws and regulations when using the app.</p>" +
            "<p>&nbsp &nbsp 4.2 &nbsp &nbsp NORTHWIND offers HUD and apps for use in North America, Oceania, Europe, the Middle East, and Southeast Asia.  Users shall be responsible for complying with local laws and regulations. This includes laws related to HUD and app licensing or prohibition.</p>" +
            "<p>&nbsp &nbsp 4.3 &nbsp &nbsp The user shall guarantee that all rights, licenses, and approvals required for use of app have been received and that there are no violations to the rights of third parties (including intellectual property rights, confidential information rights, privacy rights or surveillance rights). In particular, if legally stipulated, you are solely responsible for ensuring that all passengers are recorded.</p>" +
            "<p>&nbsp &nbsp 4.4 &nbsp &nbsp You warrant that you will not disclose records that infringe any patent, copyright, trademark, intellectual property, or third party publicity and privacy right or that violate laws and regulations. </p>" +
            "<p>&nbsp &nbsp 4.5 &nbsp &nbsp You are responsible for complying with all local laws, especially those that regulate the use of additional display media.</p>" +
            "<p>&nbsp &nbsp 4.6 &nbsp &nbsp Users can not use apps and/or smartphones while driving, even if such actions are to control the HUD.  In this regard, you are responsible for complying with all applicable traffic laws.</p>" +
            "<p>&nbsp &nbsp 4.7 &nbsp &nbsp The user shall indemnify NORTHWIND from claims and/or damages arising from misuse of the app. NORTHWIND shall be indemnified against all claims, particularly those related to the infringement of third party rights and/or breach of applicable local laws.</p>" +

            "<p><strong> 5.&nbsp &nbsp Warranty, Limitation of Liability</strong><p>" +
            "<p>&nbsp &nbsp 5.1 &nbsp &nbsp NORTHWIND disclaims all warranties, expressed or implied, with respect to the applicable law, to the extent permitted by law, including but not limited to the availability, performance, quality, fitness, fitness for a particular purpose, (but not limited to) the following:</p>" +
            "<p>&nbsp &nbsp 5.2 &nbsp &nbsp NORTHWIND shall not be responsible for any loss or damage which may be obtained from download or use of any app to the extent permitted by law.</p>" +

            "<p><strong> 6.&nbsp &nbsp Miscellaneous</strong><p>" +
            "<p>&nbsp &nbsp 6.1 &nbsp &nbsp In the event that relevant authorities consider any provision within these Terms of Use to be unlawful or unenforceable, it shall be replaced by enforceable provisions as close as possible to the intent of the original provision, and all other provisions shall remain in full force and effect</p>" +
            "<p>&nbsp &nbsp 6.2 &nbsp &nbsp These Terms of Use are governed by the laws and regulations of the Republic of Korea.  </p>";



}
