/*
 * Holds two nullable email-verified and account-enabled flags, exposed both as public fields and
 * through getter and setter pairs on the same fields.
 */
package org.solredex.ssoclient.model;

public class AccountStatus {
    /**
     * Boxed Booleans stay null until set, so printing an unset flag shows "null" rather than
     * false.
     */
    public Boolean isVerifiedEmail;
    public Boolean isAccountEnabled;

    public Boolean getVerifiedEmail() {
        return isVerifiedEmail;
    }

    public void setVerifiedEmail(Boolean verifiedEmail) {
        isVerifiedEmail = verifiedEmail;
    }

    public Boolean getAccountEnabled() {
        return isAccountEnabled;
    }

    public void setAccountEnabled(Boolean accountEnabled) {
        isAccountEnabled = accountEnabled;
    }
}
