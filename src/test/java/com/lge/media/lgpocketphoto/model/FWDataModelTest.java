/*
 * Checks that FWDataModel reads each field of a firmware server's XML answer into its getters, and
 * that an answer carrying no image size reads as -1.
 */
package com.lge.media.lgpocketphoto.model;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FWDataModelTest {

    @Test
    public void parsesTheFirmwareServerAnswer() {
        String xml = "<RESPONSE><REQ_ID>R1</REQ_ID><RESULT_CD>900</RESULT_CD><IMAGE_SIZE>4096</IMAGE_SIZE>"
                + "<IMAGE_NAME>PD239_V110.bin</IMAGE_NAME><IMAGE_VER>110</IMAGE_VER>"
                + "<CDN_URL>http://fw.test/PD239_V110.bin</CDN_URL></RESPONSE>";
        FWDataModel model = new FWDataModel();
        // parseByteData takes the raw bytes of the answer, here encoded as UTF-8.
        model.parseByteData(xml.getBytes(StandardCharsets.UTF_8));
        assertEquals("R1", model.getReqID());
        assertEquals(900, model.getResultCd());
        assertEquals(4096L, model.getImageSize());
        assertEquals("PD239_V110.bin", model.getImageName());
        // The version comes back as the element's text, while the result code and size come back
        // as numbers.
        assertEquals("110", model.getImageVer());
        assertEquals("http://fw.test/PD239_V110.bin", model.getDownloadUrl());

        // an answer with no firmware holds no size: it reads as -1
        FWDataModel none = new FWDataModel();
        // Only RESULT_CD and MSG are present, so the missing IMAGE_SIZE leaves the size at its
        // default.
        none.parseByteData("<RESPONSE><RESULT_CD>910</RESULT_CD><MSG>no firmware</MSG></RESPONSE>".getBytes(StandardCharsets.UTF_8));
        assertEquals(-1L, none.getImageSize());
    }
}
