/*
 * Carries one user as a flat row for listings: the server's user id, the name fields, email, an
 * enabled flag, and a member id and zip kept as strings. The tests get these rows from the
 * client's paged user listing, where a user created with member id 42 and zip 12345 comes back
 * with those two values here.
 */
package org.solredex.ssoclient.model;

public class SSOUser {
    private String ssoId;
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * A Boolean object, so it can be null as well as true or false.
     */
    private Boolean enabled;
    private String memberId;
    private String zip;

    public String getSsoId() {
        return ssoId;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
