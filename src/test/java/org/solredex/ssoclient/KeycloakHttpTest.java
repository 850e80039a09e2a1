/*
 * Tests that the HTTP helper reads the signed-in user's id and ID-token claims from the request's
 * principal, and gives null for both when the request has no principal.
 */
package org.solredex.ssoclient;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.keycloak.KeycloakPrincipal;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.representations.IDToken;

class KeycloakHttpTest {
    /** A request whose only answer is its user principal, as the container hands it in. */
    static HttpServletRequest request(Principal principal) {
        // A dynamic proxy implements the servlet request; every method other than getUserPrincipal
        // returns null.
        return (HttpServletRequest) Proxy.newProxyInstance(KeycloakHttpTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? principal : null);
    }

    @Test
    void readsTheSignedInUser() {
        IDToken idToken = new IDToken();
        idToken.subject("sso-id-1");
        idToken.setOtherClaims("member_id", "42");
        // The principal carries a security context built around the ID token, where member_id sits
        // among the other claims and zipCode is absent.
        HttpServletRequest req = request(new KeycloakPrincipal<>("sso-id-1",
                new KeycloakSecurityContext("access", null, "id", idToken)));
        KeycloakHttp http = new KeycloakHttp();
        assertEquals("sso-id-1", http.getSSOId(req));
        assertEquals("42", http.getAttribute(req, "member_id"));
        assertNull(http.getAttribute(req, "zipCode"));

        assertNull(http.getSSOId(request(null)));
        assertNull(http.getAttribute(request(null), "member_id"));
    }
}
