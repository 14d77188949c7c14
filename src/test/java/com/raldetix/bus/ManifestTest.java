/*
 * Parses src/main/AndroidManifest.xml, relative to the working directory. It checks the package,
 * and that the first declared permission and the first requested permission both carry the name in
 * Manifest.permission.C2D_MESSAGE, the declared one with signature protection.
 */
package com.raldetix.bus;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class ManifestTest {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void manifestDeclaresAndRequestsThePushMessagePermission() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // getAttributeNS with the android namespace finds the android: attributes only when the
        // parser is namespace aware.
        factory.setNamespaceAware(true);
        Element manifest = factory.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        // item(0) takes the first element in document order. When none exists it is null, and the
        // attribute reads below throw NullPointerException.
        Element permission = (Element) manifest.getElementsByTagName("permission").item(0);
        Element request = (Element) manifest.getElementsByTagName("uses-permission").item(0);

        assertEquals("com.raldetix.bus", manifest.getAttribute("package"));
        assertEquals(Manifest.permission.C2D_MESSAGE, permission.getAttributeNS(ANDROID, "name"));
        assertEquals("signature", permission.getAttributeNS(ANDROID, "protectionLevel"));
        assertEquals(Manifest.permission.C2D_MESSAGE, request.getAttributeNS(ANDROID, "name"));
    }
}
