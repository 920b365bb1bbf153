/*
 * Runs under Robolectric and checks that PlacaUtil accepts "abc-1234" and "ABC1D23" but rejects
 * "AB1234". It also checks that mask turns "abc1234" into "ABC-1234" and leaves "ab" as "AB" with
 * no hyphen.
 */
package com.br.belreren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacaUtilTest {

    @Test
    public void acceptsOldAndNewPlatesAndMasksThem() {
        assertTrue(new PlacaUtil("abc-1234").isValid());
        assertTrue(new PlacaUtil("ABC1D23").isValid());
        assertFalse(new PlacaUtil("AB1234").isValid());
        assertEquals("ABC-1234", new PlacaUtil().mask("abc1234"));
        assertEquals("AB", new PlacaUtil().mask("ab"));
    }
}
