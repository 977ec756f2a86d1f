/*
 * Checks two ReaderApplication settings. The face name is null for the system face unless
 * isOlderAndroidVersion is set, in which case it is mylai. Section 1 counts as native Tamil text
 * while section 0 does not.
 */
package com.sylanix.apps.tamil.kamarajar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings ReaderApplication keeps for the screens. */
@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

    private final ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();

    @Test
    public void systemFaceHasNoNameButOnOlderAndroidVersions() {
        assertNull(app.getFontFaceName());
        // The flag is a public field, so the test sets it directly.
        app.isOlderAndroidVersion = true;
        assertEquals("mylai", app.getFontFaceName());
    }

    @Test
    public void nativeTamilTextStartsAtTheConfiguredSection() {
        assertTrue(app.isSectionInTamilFormat(1));
        assertFalse(app.isSectionInTamilFormat(0));
    }
}
