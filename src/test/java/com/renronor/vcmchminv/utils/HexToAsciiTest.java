/*
 * Unit-tests the static hextoascii helpers with no Android runtime. convert decodes hex only into
 * printable ASCII and otherwise returns the input unchanged, null included. isDatainHex treats
 * input as hex unless it both starts and ends with a single quote.
 */
package com.renronor.vcmchminv.utils;

import org.junit.Test;

import static org.junit.Assert.*;

public class HexToAsciiTest {

    @Test
    public void printableAsciiIsDecodedAndAnythingElseIsKeptAsItIs() {
        assertEquals("AB.1", hextoascii.convert("41422E31"));
        assertEquals("ab", hextoascii.convert("6162"));
        // Odd length, a non-hex digit or a byte outside printable ASCII all return the input as it
        // is.
        assertEquals("414", hextoascii.convert("414"));
        assertEquals("4G", hextoascii.convert("4G"));
        assertEquals("8041", hextoascii.convert("8041"));
        assertEquals("0A41", hextoascii.convert("0A41"));
        assertEquals("", hextoascii.convert(""));
        assertNull(hextoascii.convert(null));
    }

    @Test
    public void onlyQuotedDataIsNotHex() {
        assertFalse(hextoascii.isDatainHex("'CHM-0001'"));
        assertFalse(hextoascii.isDatainHex("'"));
        assertTrue(hextoascii.isDatainHex("43484D"));
        assertTrue(hextoascii.isDatainHex("'43484D"));
    }
}
