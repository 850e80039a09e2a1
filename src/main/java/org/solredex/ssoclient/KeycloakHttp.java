/*
 * Reads details of the logged-in Keycloak user from a servlet request's principal, and returns
 * null when the request has no principal.
 */
package org.solredex.ssoclient;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.representations.IDToken;

public class KeycloakHttp {
    /**
     * Looks the key up among the ID token's non-standard claims and casts the value to String, so
     * the claim has to hold a string.
     */
    public String getAttribute(HttpServletRequest req,String key){
        String output = null;
        KeycloakPrincipal<KeycloakSecurityContext> kcPrincipal = (KeycloakPrincipal)req.getUserPrincipal();
        if(kcPrincipal!=null){
            KeycloakSecurityContext kcSecurityContext = kcPrincipal.getKeycloakSecurityContext();
            IDToken token = kcSecurityContext.getIdToken();
            Map<String,Object> attributes = token.getOtherClaims();
            if(attributes!=null){
                output = (String)attributes.get(key);
            }
        }
        return output;
    }

    /**
     * Returns the principal's string form rather than a token field, or null when the request has
     * no principal.
     */
    public String getSSOId(HttpServletRequest req){
        String output = null;
        KeycloakPrincipal<KeycloakSecurityContext> kcPrincipal = (KeycloakPrincipal)req.getUserPrincipal();
        if(kcPrincipal!=null){
            output = kcPrincipal.toString();
        }
        return output;
    }
}
