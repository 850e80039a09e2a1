/*
 * Exercises the admin client's operations against a live server: creating, finding and reading
 * users, paging, updating fields and attributes, enabling, passwords, sessions, groups and roles.
 * Each test makes its own randomly named user, so tests do not depend on one another or on run
 * order. A few also rely on fixed realm content, such as one known account and the member and
 * non_member_group groups.
 */
package org.solredex.ssoclient;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.keycloak.admin.client.resource.UserResource;
import org.keycloak.representations.idm.UserRepresentation;
import org.solredex.ssoclient.model.AccountStatus;
import org.solredex.ssoclient.model.KeycloakUser;
import org.solredex.ssoclient.model.SSOUser;

/** Runs against the local Keycloak that stubs/keycloak.sh starts. */
class SSOClientTest {
    static final String URL = "http://localhost:8180/auth";

    /**
     * The false flag makes the client take its connection values from setUpKeycloakLocal rather
     * than from the server context; it works on realm uft while authenticating in master.
     */
    static SSOClient connect() {
        SSOClient client = new SSOClient("uft", false);
        client.setUpKeycloakLocal(URL, "master", "ssoadmin", "<password>", "admin-cli");
        return client;
    }

    /** A user of its own: username and email from a fresh name, member id 42, zip 12345. */
    static String newUser(SSOClient client, String name) {
        // Fails the calling test at once if the server refuses the user, then looks the new id up
        // by username.
        assertTrue(client.addUser("First" + name, "Last" + name, name + "@example.com", name, true, "42", "12345"));
        return client.findUserByUsername(name);
    }

    static String uniqueName() {
        // Prefixes the first eight characters of a random UUID with a letter, giving nine
        // characters, so names do not collide across runs.
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Logs the user in through client uft-account; throws when the server refuses. */
    static String login(String username, String password) {
        // Uses the password grant through a realm client; a refused login throws when the token
        // string is requested.
        return KeycloakBuilder.builder().serverUrl(URL).realm("uft").clientId("uft-account")
                .username(username).password(password).build().tokenManager().getAccessTokenString();
    }

    final SSOClient client = connect();

    @Test
    void connectsWithExplicitValuesAndFailsWithWrongOnes() {
        // The known account must exist and be enabled; with a wrong admin password the lookup does
        // not throw but returns a status whose enabled flag is null.
        assertEquals(Boolean.TRUE, client.getAccountStatus("db384e9c-86ca-4ceb-834f-7472c6e0fa2b").isAccountEnabled);
        SSOClient wrong = new SSOClient("uft", false);
        wrong.setUpKeycloakLocal(URL, "master", "ssoadmin", "wrong", "admin-cli");
        assertNull(wrong.getAccountStatus("db384e9c-86ca-4ceb-834f-7472c6e0fa2b").isAccountEnabled);
    }

    @Test
    void addUserTellsCreatedFromRefusedAndCreatedIdIsReadFromLocation() {
        String name = uniqueName();
        String id = newUser(client, name);
        assertNotNull(id);
        // More refusals than the client's ten pooled connections: each answer must free its connection.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            for (int i = 0; i < 11; i++)
                assertFalse(client.addUser("A", "B", "other" + name + "@example.com", name, true, null, null));
        });
        // Attributes come back as lists, so the single member id reads as a one-element list.
        assertEquals(Collections.singletonList("42"), client.getAllUserInfo(id).getUserAttributes().get("member_id"));

        UserRepresentation representation = new UserRepresentation();
        representation.setUsername(uniqueName());
        Response created = client.getKeycloak().realm("uft").users().create(representation);
        // getCreatedId takes the id from the create response and it matches the id found by
        // username; creating the same username again is refused, so that response yields null.
        assertEquals(client.findUserByUsername(representation.getUsername()), client.getCreatedId(created));
        assertNull(client.getCreatedId(client.getKeycloak().realm("uft").users().create(representation)));
    }

    @Test
    void findsUsersAndTellsTakenNames() {
        String name = uniqueName();
        String id = newUser(client, name);
        assertEquals(id, client.findUserbyEmail(name + "@example.com"));
        assertEquals(id, client.findUserByUsername(name));
        // Going by these two calls, the second argument matches the first name, and a non-matching
        // second argument empties the result even when the first one matches.
        assertEquals(Collections.singletonList(id), client.findUser(null, "First" + name, null, null));
        assertTrue(client.findUser(name, "nobody", null, null).isEmpty());
        assertTrue(client.emailExists(name + "@example.com"));
        assertTrue(client.usernameExists(name));
        assertFalse(client.emailExists(uniqueName() + "@example.com"));
        assertFalse(client.usernameExists(uniqueName()));
        assertNull(client.findUserByUsername(uniqueName()));
    }

    @Test
    void readsOneUserAndItsStatus() {
        String name = uniqueName();
        String id = newUser(client, name);
        KeycloakUser user = client.getAllUserInfo(id);
        assertEquals("First" + name, user.getFirstname());
        assertEquals("Last" + name, user.getLastname());
        assertEquals(name, user.getUsername());
        assertEquals(name + "@example.com", user.getEmail());
        assertEquals(Collections.singletonList("12345"), user.getUserAttributes().get("zipCode"));
        // A freshly created account is enabled, but its email is not yet verified.
        AccountStatus status = client.getAccountStatus(id);
        assertEquals(Boolean.TRUE, status.isAccountEnabled);
        assertEquals(Boolean.FALSE, status.isVerifiedEmail);

        // An unknown id gives a null user and a status with a null enabled flag rather than an
        // exception.
        assertNull(client.getAllUserInfo("no-such-id"));
        assertNull(client.getAccountStatus("no-such-id").isAccountEnabled);
    }

    @Test
    void listsUsersAPageAtATime() {
        String name = uniqueName();
        String id = newUser(client, name);
        // A page of size one holds exactly one user; the large size fetches the whole realm so the
        // new user can be found by id.
        assertEquals(1, client.retrieveSSOUsers(0, 1).size());
        SSOUser user = client.retrieveSSOUsers(0, 100000).stream()
                .filter(u -> id.equals(u.getSsoId())).findFirst().get();
        assertEquals(name, user.getUsername());
        assertEquals("42", user.getMemberId());
        assertEquals("12345", user.getZip());
        assertEquals(Boolean.TRUE, user.getEnabled());
    }

    @Test
    void updatesGivenFieldsAndKeepsTheRest() {
        String name = uniqueName();
        String id = newUser(client, name);
        // The empty and null arguments leave their fields as they were: the last name and member
        // id 42 survive, while only the first name and zip change.
        assertTrue(client.updateUser(id, "Newfirst", "", null, null, true, null, "99999"));
        KeycloakUser user = client.getAllUserInfo(id);
        assertEquals("Newfirst", user.getFirstname());
        assertEquals("Last" + name, user.getLastname());
        assertEquals(Collections.singletonList("42"), user.getUserAttributes().get("member_id"));
        assertEquals(Collections.singletonList("99999"), user.getUserAttributes().get("zipCode"));
        assertFalse(client.updateUser("no-such-id", "X", null, null, null, true, null, null));
    }

    @Test
    void updatesChangedFieldsAndAttributes() {
        String name = uniqueName();
        String id = newUser(client, name);
        KeycloakUser update = new KeycloakUser();
        update.setLastname("Changed");
        Map<String, List<String>> attributes = new HashMap<>();
        attributes.put("city", Collections.singletonList("Oslo"));
        update.setUserAttributes(attributes);
        // Only fields set on the update object change, but its attribute map replaces the whole
        // stored map, so member_id and zipCode are gone and only city remains.
        assertTrue(client.updateUserInfo(id, update));
        KeycloakUser user = client.getAllUserInfo(id);
        assertEquals("Changed", user.getLastname());
        assertEquals("First" + name, user.getFirstname());
        assertEquals(attributes, user.getUserAttributes());
        assertFalse(client.updateUserInfo("no-such-id", update));

        // Each of these calls changes one attribute and keeps the rest; the BigDecimal 7 is stored
        // as the string 7, and with false the member id is removed without a number.
        assertTrue(client.addAttributes(id, "zipCode", "54321"));
        assertTrue(client.insertOrRemoveUserMemberId(new BigDecimal("7"), id, true));
        Map<String, List<String>> stored = client.getAllUserInfo(id).getUserAttributes();
        assertEquals(Collections.singletonList("Oslo"), stored.get("city"));
        assertEquals(Collections.singletonList("54321"), stored.get("zipCode"));
        assertEquals(Collections.singletonList("7"), stored.get("member_id"));
        assertTrue(client.insertOrRemoveUserMemberId(null, id, false));
        assertNull(client.getAllUserInfo(id).getUserAttributes().get("member_id"));
        assertFalse(client.insertOrRemoveUserMemberId(new BigDecimal("7"), "no-such-id", true));
    }

    @Test
    void enablesAndDisablesAnAccount() {
        String id = newUser(client, uniqueName());
        // Both calls set the enabled flag, each returning true on success and false for an unknown
        // id.
        assertTrue(client.adjustUserAvailability(id, false));
        assertEquals(Boolean.FALSE, client.getAccountStatus(id).isAccountEnabled);
        assertTrue(client.UserStatusChange(id, true));
        assertEquals(Boolean.TRUE, client.getAccountStatus(id).isAccountEnabled);
        assertFalse(client.adjustUserAvailability("no-such-id", true));
    }

    @Test
    void setsPermanentAndTemporaryPasswords() {
        String name = uniqueName();
        String id = newUser(client, name);
        assertTrue(client.updateUserPassword(id, "Secret-1"));
        assertNotNull(login(name, "Secret-1"));
        // A temporary password adds the UPDATE_PASSWORD required action, so a direct login with it
        // is refused until the user changes it.
        client.setUpTempPassword(id, "Temp-1");
        assertThrows(Exception.class, () -> login(name, "Temp-1"));
        assertEquals(Collections.singletonList("UPDATE_PASSWORD"),
                client.getKeycloak().realm("uft").users().get(id).toRepresentation().getRequiredActions());
    }

    @Test
    void logsAUserOutOfAllSessions() {
        String name = uniqueName();
        String id = newUser(client, name);
        client.updateUserPassword(id, "Secret-1");
        login(name, "Secret-1");
        UserResource user = client.getKeycloak().realm("uft").users().get(id);
        // One login opens exactly one session; logout ends every session of the user.
        assertEquals(1, user.getUserSessions().size());
        assertTrue(client.logout(id));
        assertTrue(user.getUserSessions().isEmpty());
    }

    @Test
    void managesGroupMembership() {
        String id = newUser(client, uniqueName());
        String memberId = client.findUserGroupId("MEMBER");
        // Group lookup by name ignores case and returns an empty string, not null, when no group
        // matches; hasUserGroup, by contrast, compares with case.
        assertFalse(memberId.isEmpty());
        assertEquals(memberId, client.findUserGroupId("member"));
        assertEquals("", client.findUserGroupId(uniqueName()));
        assertTrue(client.groupExists("non_member_group"));
        assertFalse(client.groupExists(uniqueName()));

        assertTrue(client.adjustUserAccessToken(id, true, "member"));
        assertTrue(client.hasUserGroup(id, "member"));
        assertFalse(client.hasUserGroup(id, "Member"));
        // adjustUserAccessToken takes either one group name or a list, adding with true and
        // removing with false.
        assertTrue(client.adjustUserAccessToken(id, false, Arrays.asList("member")));
        assertFalse(client.hasUserGroup(id, "member"));
        assertTrue(client.adjustUserAccessToken(id, true, Arrays.asList("member", "non_member_group")));
        assertTrue(client.hasUserGroup(id, "non_member_group"));

        // adjustUserMembership swaps the user between the two groups: false leaves only
        // non_member_group, true only member.
        assertTrue(client.adjustUserMembership(id, false));
        assertFalse(client.hasUserGroup(id, "member"));
        assertTrue(client.hasUserGroup(id, "non_member_group"));
        assertTrue(client.adjustUserMembership(id, true));
        assertTrue(client.hasUserGroup(id, "member"));
        assertFalse(client.hasUserGroup(id, "non_member_group"));
        assertFalse(client.adjustUserAccessToken("no-such-id", true, "member"));
        assertFalse(client.adjustUserMembership("no-such-id", true));
    }

    @Test
    void addsAndDeletesRolesWithTheirGroups() {
        String role = uniqueName();
        // addRole also creates a group named after the role with _group appended and maps the role
        // onto it; deleteRole removes both and reports false once the role is gone.
        assertTrue(client.addRole(role, "a role"));
        assertTrue(client.roleExists(role));
        Keycloak keycloak = client.getKeycloak();
        String groupId = client.findUserGroupId(role + "_group");
        assertEquals(role, keycloak.realm("uft").groups().group(groupId).roles().realmLevel().listAll().get(0).getName());
        assertTrue(client.deleteRole(role));
        assertFalse(client.roleExists(role));
        assertFalse(client.groupExists(role + "_group"));
        assertFalse(client.deleteRole(role));

        String first = uniqueName();
        String second = uniqueName();
        client.addRole(first, null);
        client.addRole(second, null);
        // deleteAllRoles removes roles made by addRole together with their groups, but keeps the
        // four roles checked below.
        assertTrue(client.deleteAllRoles());
        assertFalse(client.roleExists(first));
        assertFalse(client.groupExists(second + "_group"));
        for (String kept : Arrays.asList("member", "non-member", "uma_authorization", "offline_access"))
            assertTrue(client.roleExists(kept), kept);
    }
}
