package com.sylanix.apps.reader.utils;

/**
 * Converts Unicode Tamil to TSCII 1.7, the encoding the bundled TSCII fonts draw. TSCII is in
 * visual order: the prefix signs are written before their consonant. Each result char holds one
 * TSCII byte value; characters outside Tamil pass through unchanged.
 */
public class UnicodeUtil {

	private static final String VOWELS = "அஆஇஈஉஊஎஏஐஒஓஔஃ";
	private static final char[] VOWEL_CODES = { 0xAB, 0xAC, 0xFE, 0xAE, 0xAF, 0xB0, 0xB1, 0xB2,
			0xB3, 0xB4, 0xB5, 0xB6, 0xB7 };

	// The Tamil consonants, then the grantha ones, which take the plain vowel signs for u and uu.
	private static final String CONSONANTS = "கஙசஞடணதநபமயரலவழளறனஜஷஸஹ";
	private static final char[] BASE = { 0xB8, 0xB9, 0xBA, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, 0xC0,
			0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0x83, 0x84, 0x85, 0x86 };
	private static final char[] PULLI = { 0xEC, 0xED, 0xEE, 0xEF, 0xF0, 0xF1, 0xF2, 0xF3, 0xF4,
			0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0xFA, 0xFB, 0xFC, 0xFD, 0x88, 0x89, 0x8A, 0x8B };
	private static final char[] U_FORM = { 0xCC, 0x99, 0xCD, 0x9A, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2,
			0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB };
	private static final char[] UU_FORM = { 0xDC, 0x9B, 0xDD, 0x9C, 0xDE, 0xDF, 0xE0, 0xE1, 0xE2,
			0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0xEA, 0xEB };

	private static final char SIGN_AA = 'ா', SIGN_I = 'ி', SIGN_II = 'ீ', SIGN_U = 'ு',
			SIGN_UU = 'ூ', SIGN_E = 'ெ', SIGN_EE = 'ே', SIGN_AI = 'ை', SIGN_O = 'ொ',
			SIGN_OO = 'ோ', SIGN_AU = 'ௌ', AU_LENGTH = 'ௗ', VIRAMA = '்';

	private static final char TSC_AA = 0xA1, TSC_I = 0xA2, TSC_II = 0xA3, TSC_U = 0xA4,
			TSC_UU = 0xA5, TSC_E = 0xA6, TSC_EE = 0xA7, TSC_AI = 0xA8, TSC_AU = 0xAA;

	/**
	 * text must not be null. Each step reads one letter and the sign after it, writing prefix
	 * signs before the consonant's code.
	 */
	public static String unicode2tsc(String text) {
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// Checked before the consonant test so these four characters become one TSCII char
			// instead of two consonants with their signs.
			if (text.startsWith("ஸ்ரீ", i)) {
				out.append((char) 0x82);
				i += 4;
				continue;
			}
			int consonant = CONSONANTS.indexOf(c);
			int vowel = VOWELS.indexOf(c);
			if (vowel >= 0) {
				out.append(VOWEL_CODES[vowel]);
				i++;
			} else if (consonant >= 0) {
				char base = BASE[consonant];
				i++;
				// KSSA is one glyph in TSCII and takes its vowel signs like a grantha consonant.
				if (consonant == 0 && text.startsWith("்ஷ", i)
						&& (i + 2 == text.length() || text.charAt(i + 2) != VIRAMA)) {
					// A following virama is left out of this case: the kssa code has no pulli
					// form, so க்ஷ் is written as two consonants with pulli.
					base = 0x87;
					consonant = -1;
					i += 2;
				}
				// 0 at the end of the text matches no sign, so the last branch writes the bare
				// base and its i-- undoes the step.
				char sign = i < text.length() ? text.charAt(i) : 0;
				i++;
				if (sign == VIRAMA && consonant >= 0) {
					out.append(PULLI[consonant]);
				} else if (sign == SIGN_AA) {
					out.append(base).append(TSC_AA);
				} else if ((sign == SIGN_I || sign == SIGN_II) && base == 0xBC) {
					// டி and டீ have glyphs of their own
					out.append(sign == SIGN_I ? (char) 0xCA : (char) 0xCB);
				} else if (sign == SIGN_I) {
					out.append(base).append(TSC_I);
				} else if (sign == SIGN_II) {
					out.append(base).append(TSC_II);
				} else if (sign == SIGN_U) {
					appendLongForm(out, consonant, base, U_FORM, TSC_U);
				} else if (sign == SIGN_UU) {
					appendLongForm(out, consonant, base, UU_FORM, TSC_UU);
				} else if (sign == SIGN_E) {
					out.append(TSC_E).append(base);
				} else if (sign == SIGN_EE) {
					out.append(TSC_EE).append(base);
				} else if (sign == SIGN_AI) {
					out.append(TSC_AI).append(base);
				} else if (sign == SIGN_O) {
					out.append(TSC_E).append(base).append(TSC_AA);
				} else if (sign == SIGN_OO) {
					out.append(TSC_EE).append(base).append(TSC_AA);
				} else if (sign == SIGN_AU) {
					out.append(TSC_E).append(base).append(TSC_AU);
				} else {
					out.append(base);
					// The char was no sign of this consonant, so it is read again as the start of
					// the next letter.
					i--;
				}
			} else if (c == SIGN_AA) {
				// the second half of a sign that Unicode split in two, as in ெ + ா for ொ
				out.append(TSC_AA);
				i++;
			} else if (c == AU_LENGTH) {
				out.append(TSC_AU);
				i++;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static void appendLongForm(StringBuilder out, int consonant, char base, char[] forms,
			char sign) {
		// The u and uu tables cover only the first 18 consonants; grantha consonants and kssa (-1)
		// take the base plus the separate sign.
		if (consonant >= 0 && consonant < forms.length) {
			out.append(forms[consonant]);
		} else {
			out.append(base).append(sign);
		}
	}
}
