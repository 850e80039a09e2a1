/*
 * Holds one user's profile as plain mutable fields: email, first and last name, username, a map
 * from attribute name to its list of values, and a list of group names. Every field stays null
 * until its setter runs. The tests read it back from the client's user lookup and also pass it in,
 * partly filled, as an update.
 */
package org.solredex.ssoclient.model;

import java.util.List;
import java.util.Map;

public class KeycloakUser {
    private String email;
    private String firstname;
    private String lastname;
    private String username;
    private Map<String, List<String>> userAttributes;
    private List<String> groups;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map<String, List<String>> getUserAttributes() {
        return userAttributes;
    }

    public void setUserAttributes(Map<String, List<String>> userAttributes) {
        this.userAttributes = userAttributes;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
