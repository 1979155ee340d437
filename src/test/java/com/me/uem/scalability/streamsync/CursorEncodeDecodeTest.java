/*
 * Checks that a cursor of column values comes back from base64 encoding and decoding equal to a
 * plain HashMap with the same two string entries, in any order.
 */
package com.me.uem.scalability.streamsync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CursorEncodeDecodeTest {

    @Test
    void cursorRoundTrip() {
        CursorEncodeDecode cursor = new CursorEncodeDecode();
        cursor.put("ID", "2");
        cursor.put("NAME", "CVE-2");
        HashMap<String, String> expected = new HashMap<>();
        expected.put("ID", "2");
        expected.put("NAME", "CVE-2");

        assertEquals(expected, CursorEncodeDecode.base64Decode(CursorEncodeDecode.base64Encode(cursor)));
    }
}
