/*
 * Checks that a launch with no saved session lands on the welcome screen.
 */
package com.br.belreren;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends JobTestBase {

    @Test
    public void withNoOneSignedInTheAppOpensTheWelcomeScreen() throws Exception {
        assertTrue(launchApp() instanceof WelcomeActivity);
    }
}
