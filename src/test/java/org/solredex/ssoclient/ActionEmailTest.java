/*
 * Checks the two account-action mails end to end. It creates a user, asks the client for a
 * password-update mail and then an email-verification mail, and reads both from an in-process SMTP
 * server that the JUnit extension starts and stops around the test.
 */
package org.solredex.ssoclient;

import static org.junit.jupiter.api.Assertions.*;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.keycloak.representations.idm.UserRepresentation;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Keycloak sends the mails to the SMTP server that stubs/uft-realm.json names: this one. */
class ActionEmailTest {
    @RegisterExtension
    static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Test
    void sendsUpdatePasswordAndVerifyEmailMails() throws Exception {
        SSOClient client = SSOClientTest.connect();
        String name = SSOClientTest.uniqueName();
        String id = SSOClientTest.newUser(client, name);

        client.triggerPassword(id, "http://localhost:8080/done");
        // The wait counts every mail received so far, so the second wait asks for two and the new
        // mail sits at index 1.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals(name + "@example.com", sent.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(sent).contains("Update Password"));

        client.triggerEmailVerification(id, "http://localhost:8080/done", "new" + name + "@example.com");
        assertTrue(mail.waitForIncomingEmail(10000, 2));
        MimeMessage verify = mail.getReceivedMessages()[1];
        assertEquals("new" + name + "@example.com", verify.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(verify).contains("Verify Email"));
        // Sending the verification mail also stored the new address on the user and left it
        // unverified.
        UserRepresentation user = client.getKeycloak().realm("uft").users().get(id).toRepresentation();
        assertEquals("new" + name + "@example.com", user.getEmail());
        assertFalse(user.isEmailVerified());
    }
}
