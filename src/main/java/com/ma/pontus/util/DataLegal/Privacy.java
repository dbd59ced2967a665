/*
 * Holds a data protection notice as HTML markup in three public static final String constants, DE,
 * EN_GB and CS. Each is built from literals joined by +, so the compiler folds it into one
 * compile-time constant. The notice is a title paragraph followed by five numbered section
 * paragraphs. Nothing is computed or stored at run time, so readers need no instance and no call
 * order. Because constants are inlined into the classes that read them, those classes must be
 * recompiled before they show edited text.
 */
package com.ma.pontus.util.DataLegal;

/**
 * All three fields hold the same text, element for element, so a wording change made in one stays
 * unchanged in the others unless it is repeated in each. The fields are final and String is
 * immutable, so the text a reader gets never changes while the program runs. No backslash escapes
 * appear inside these literals, because every quote is written as an HTML entity.
 */
public class Privacy {

    /**
     * Quotes are written as the entities "&ldquo;" and "&quot;". The string therefore shows real
     * quote marks only after HTML entity decoding; shown raw, the entity names appear. Section
     * titles are separated from their body by "<br>" inside the same paragraph, so each section
     * stays one <p> element.
     */
    public static final String DE = "<p>&nbsp &nbsp Data protection notice for HUD (head-up display) App</p>"+
            "<p>&nbsp &nbsp 1. &nbsp Scope<br>Personal data is collected, processed, shared or used by NORTHWIND only when permitted by law or when the user has consented to the collection, processing, sharing and/or use of their data.</p>"+
            "<p>&nbsp &nbsp 2. &nbsp Responsible organization<br>The supplier of the &ldquo;NORTHWIND head-up display app&quot; (&quot;HUD app&quot;) and the organization responsible for processing of your personal data during use of the app is NORTHWIND, unless specified otherwise in this data protection notice. </p>"+
            "<p>&nbsp &nbsp 3. &nbsp Collection of personal data<br>Settings/access to your &quot;HUD app&quot; When you download your HUD app, you will be asked to allow this app subsequent access to additional functions on your mobile device. The following functions are relevant: WLAN (Wi-Fi)</p>"+
            "<p>&nbsp &nbsp 4. &nbsp Use of personal data<br>No personal data relating to you or your vehicle is required to use your HUD app for the individual configuration and settings (e.g. brightness, tilt angle, etc.) of your &quot;NORTHWIND head-up display&quot; in your vehicle. No communication with IT systems at NORTHWIND or any other third party occurs. The creation of user profiles is also not possible based on these settings.</p>"+
            "<p>&nbsp &nbsp 5. &nbsp Changes to these data protection regulations<br>We reserve the right to change these data protection regulations at any time in the future. The current version can be accessed from your HUD app under the &quot;Imprint/data protection&quot; menu item. Please refer to this information regularly and ensure that you are aware of the applicable data protection regulations.</p>";

    /**
     * The section numbers 1 to 5 are typed into the text, each followed by a single "&nbsp" before
     * its title. Adding a section therefore means writing its number by hand and renumbering any
     * sections after it. For example, a new section placed after 3 makes the old 4 and 5 into 5
     * and 6, and the same edit has to be made in DE and CS.
     */
    public static final String EN_GB = "<p>&nbsp &nbsp Data protection notice for HUD (head-up display) App</p>"+
            "<p>&nbsp &nbsp 1. &nbsp Scope<br>Personal data is collected, processed, shared or used by NORTHWIND only when permitted by law or when the user has consented to the collection, processing, sharing and/or use of their data.</p>"+
            "<p>&nbsp &nbsp 2. &nbsp Responsible organization<br>The supplier of the &ldquo;NORTHWIND head-up display app&quot; (&quot;HUD app&quot;) and the organization responsible for processing of your personal data during use of the app is NORTHWIND, unless specified otherwise in this data protection notice. </p>"+
            "<p>&nbsp &nbsp 3. &nbsp Collection of personal data<br>Settings/access to your &quot;HUD app&quot; When you download your HUD app, you will be asked to allow this app subsequent access to additional functions on your mobile device. The following functions are relevant: WLAN (Wi-Fi)</p>"+
            "<p>&nbsp &nbsp 4. &nbsp Use of personal data<br>No personal data relating to you or your vehicle is required to use your HUD app for the individual configuration and settings (e.g. brightness, tilt angle, etc.) of your &quot;NORTHWIND head-up display&quot; in your vehicle. No communication with IT systems at NORTHWIND or any other third party occurs. The creation of user profiles is also not possible based on these settings.</p>"+
            "<p>&nbsp &nbsp 5. &nbsp Changes to these data protection regulations<br>We reserve the right to change these data protection regulations at any time in the future. The current version can be accessed from your HUD app under the &quot;Imprint/data protection&quot; menu item. Please refer to this information regularly and ensure that you are aware of the applicable data protection regulations.</p>";

    /**
     * Each section keeps its title and body in one <p>, joined by "<br>". A new section should
     * therefore be added as a whole "<p>title<br>body</p>" literal so the title and body stay in
     * one paragraph. The final literal ends with a semicolon instead of +, so a section appended
     * at the end must take over that semicolon, and the old last literal needs a + added.
     */
    public static final String CS = "<p>&nbsp &nbsp Data protection notice for HUD (head-up display) App</p>"+
            "<p>&nbsp &nbsp 1. &nbsp Scope<br>Personal data is collected, processed, shared or used by NORTHWIND only when permitted by law or when the user has consented to the collection, processing, sharing and/or use of their data.</p>"+
            "<p>&nbsp &nbsp 2. &nbsp Responsible organization<br>The supplier of the &ldquo;NORTHWIND head-up display app&quot; (&quot;HUD app&quot;) and the organization responsible for processing of your personal data during use of the app is NORTHWIND, unless specified otherwise in this data protection notice. </p>"+
            "<p>&nbsp &nbsp 3. &nbsp Collection of personal data<br>Settings/access to your &quot;HUD app&quot; When you download your HUD app, you will be asked to allow this app subsequent access to additional functions on your mobile device. The following functions are relevant: WLAN (Wi-Fi)</p>"+
            "<p>&nbsp &nbsp 4. &nbsp Use of personal data<br>No personal data relating to you or your vehicle is required to use your HUD app for the individual configuration and settings (e.g. brightness, tilt angle, etc.) of your &quot;NORTHWIND head-up display&quot; in your vehicle. No communication with IT systems at NORTHWIND or any other third party occurs. The creation of user profiles is also not possible based on these settings.</p>"+
            "<p>&nbsp &nbsp 5. &nbsp Changes to these data protection regulations<br>We reserve the right to change these data protection regulations at any time in the future. The current version can be accessed from your HUD app under the &quot;Imprint/data protection&quot; menu item. Please refer to this information regularly and ensure that you are aware of the applicable data protection regulations.</p>";

}
