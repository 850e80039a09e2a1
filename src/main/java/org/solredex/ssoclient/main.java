/*
 * Builds an SSOClient, points it at a local Keycloak admin endpoint with realm, user, password and
 * client id, then prints whether one user account is enabled.
 */
package org.solredex.ssoclient;

public class main {

    public static void main(String[] args) {
        SSOClient ssoClient = new SSOClient("uft", false);
        ssoClient.setUpKeycloakLocal("http://localhost:8180/auth", "master", "ssoadmin",
                "<password>", "admin-cli");
        System.out.println(ssoClient.getAccountStatus("db384e9c-86ca-4ceb-834f-7472c6e0fa2b").isAccountEnabled);
    }
}
