/*
 * Runs the program's main and checks its printed answer for a known account, then builds the
 * client from values bound in an in-memory JNDI context instead of values passed in directly.
 */
package org.solredex.ssoclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

/** The program's two starts: main, and the server context read through JNDI. */
class StartTest {
    static final String ACCOUNT = "db384e9c-86ca-4ceb-834f-7472c6e0fa2b";

    /**
     * Redirects standard output into a buffer for one call of main and restores it in finally,
     * even when main throws; trimming drops the trailing line break.
     */
    static String runMain() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }

    @Test
    void mainPrintsWhetherTheAccountIsEnabled() {
        SSOClient client = SSOClientTest.connect();
        assertEquals("true", runMain());
        // The finally block re-enables the account so later tests still find it enabled.
        try {
            client.adjustUserAvailability(ACCOUNT, false);
            assertEquals("false", runMain());
        } finally {
            client.adjustUserAvailability(ACCOUNT, true);
        }
    }

    @Test
    void connectsFromTheServerContext() throws Exception {
        // An in-memory JNDI provider, shared across InitialContext instances and using / as the
        // name separator, so java:global/SSO names a subcontext.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        System.setProperty("jndi.syntax.separator", "/");
        // Before anything is bound, the client is built without a connection and getKeycloak
        // returns null.
        assertNull(new SSOClient("uft", true).getKeycloak());

        InitialContext context = new InitialContext();
        context.createSubcontext("java:global");
        Context sso = context.createSubcontext("java:global/SSO");
        sso.bind("url", SSOClientTest.URL);
        sso.bind("realm", "master");
        sso.bind("username", "ssoadmin");
        sso.bind("password", "<password>");
        sso.bind("masterclientid", "admin-cli");
        SSOClient client = new SSOClient("uft", true);
        assertEquals(Boolean.TRUE, client.getAccountStatus(ACCOUNT).isAccountEnabled);
    }
}
