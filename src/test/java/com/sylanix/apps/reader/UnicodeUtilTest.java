/*
 * Checks UnicodeUtil.unicode2tsc one group of Tamil letters per test. Each expected TSCII byte
 * becomes one char of the expected string, so output with the right bytes in the wrong order, or
 * with an extra or missing byte, fails. The groups run from vowels through vowel signs, pulli
 * forms, u/uu forms and grantha letters to mixed text with spaces and Latin characters.
 */
package com.sylanix.apps.reader;

import static org.junit.Assert.assertEquals;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import org.junit.Test;

/** Unicode Tamil to TSCII 1.7, checked against the byte values glibc's iconv gives. */
public class UnicodeUtilTest {

    /**
     * Builds the expected string by casting each int to a char, so 0xB8 becomes U+00B8. The
     * converter's output is then compared char for char, with the Tamil input as the failure
     * message.
     */
    private static void assertTsc(String tamil, int... expected) {
        StringBuilder bytes = new StringBuilder();
        for (int b : expected) {
            bytes.append((char) b);
        }
        assertEquals(tamil, bytes.toString(), UnicodeUtil.unicode2tsc(tamil));
    }

    @Test
    public void vowelsAndAytham() {
        assertTsc("அஆஇஈஉஊ", 0xAB, 0xAC, 0xFE, 0xAE, 0xAF, 0xB0);
        assertTsc("எஏஐஒஓஔஃ", 0xB1, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7);
    }

    @Test
    public void signsAfterTheConsonant() {
        assertTsc("கா", 0xB8, 0xA1);
        assertTsc("நி", 0xBF, 0xA2);
        assertTsc("மீ", 0xC1, 0xA3);
        assertTsc("டிடீ", 0xCA, 0xCB);
    }

    @Test
    public void prefixSignsComeBeforeTheConsonant() {
        assertTsc("கெ", 0xA6, 0xB8);
        assertTsc("லே", 0xA7, 0xC4);
        assertTsc("தை", 0xA8, 0xBE);
        // A two-part sign wraps the consonant. The byte that comes before the consonant in கெ
        // (0xA6) stays in front, and the byte that follows the consonant in கா (0xA1) goes after
        // it, so பொ gives 0xA6, 0xC0, 0xA1.
        assertTsc("பொ", 0xA6, 0xC0, 0xA1);
        assertTsc("கோ", 0xA7, 0xB8, 0xA1);
        assertTsc("கௌ", 0xA6, 0xB8, 0xAA);
        // the same signs written as two Unicode parts
        assertTsc("\u0b95\u0bc6\u0bbe", 0xA6, 0xB8, 0xA1);
        assertTsc("\u0b95\u0bc6\u0bd7", 0xA6, 0xB8, 0xAA);
    }

    @Test
    public void pulliForms() {
        assertTsc("க்ங்ச்ஞ்ட்ண்த்ந்ப்", 0xEC, 0xED, 0xEE, 0xEF, 0xF0, 0xF1, 0xF2, 0xF3, 0xF4);
        assertTsc("ம்ய்ர்ல்வ்ழ்ள்ற்ன்", 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0xFA, 0xFB, 0xFC, 0xFD);
    }

    @Test
    public void uAndUuHaveGlyphsOfTheirOwn() {
        // Each consonant with u or uu here maps to a single byte, so seven letters give seven
        // bytes.
        assertTsc("குஙுசுஞுடுணுது", 0xCC, 0x99, 0xCD, 0x9A, 0xCE, 0xCF, 0xD0);
        assertTsc("னுகூஙூஞூனூ", 0xDB, 0xDC, 0x9B, 0x9C, 0xEB);
    }

    @Test
    public void granthaLetters() {
        assertTsc("ஜஷஸஹ", 0x83, 0x84, 0x85, 0x86);
        assertTsc("ஜ்ஷ்ஸ்ஹ்", 0x88, 0x89, 0x8A, 0x8B);
        // For these grantha letters the u and uu signs stay separate bytes after the consonant
        // instead of merging with it.
        assertTsc("ஸுஹூ", 0x85, 0xA4, 0x86, 0xA5);
        assertTsc("ஜெஷோ", 0xA6, 0x83, 0xA7, 0x84, 0xA1);
        // Four code points collapse into one byte here, as the three code points of க்ஷ do below.
        assertTsc("ஸ்ரீ", 0x82);
        assertTsc("க்ஷ", 0x87);
    }

    @Test
    public void textOutsideTamilPassesThrough() {
        // Spaces stay 0x20 between the converted words, and the Latin line after this one comes
        // back unchanged.
        assertTsc("கல்வி தந்தை காமராஜர்", 0xB8, 0xF8, 0xC5, 0xA2, 0x20, 0xBE, 0xF3, 0xA8, 0xBE,
                0x20, 0xB8, 0xA1, 0xC1, 0xC3, 0xA1, 0x83, 0xF7);
        assertEquals("Page 12, 'ok'!", UnicodeUtil.unicode2tsc("Page 12, 'ok'!"));
    }
}
