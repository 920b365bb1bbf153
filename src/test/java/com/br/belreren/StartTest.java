package com.br.belreren;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends JobTestBase {

    @Test
    public void withNoOneSignedInTheAppOpensTheWelcomeScreen() throws Exception {
        assertTrue(launchApp() instanceof WelcomeActivity);
    }

    @Test
    public void signInWithACarlessClientOpensTheDrawerScreen() throws Exception {
        assertTrue(signIn(newClient(0).email, "123456") instanceof MainActivity);
    }
}
