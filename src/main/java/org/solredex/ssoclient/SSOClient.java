/*
 * Wraps the Keycloak admin client to manage users, groups, roles and credentials in the realm
 * named by the ssoClientName given to the constructor. The admin client comes either from JNDI
 * entries at construction time or later from setUpKeycloakLocal. Until one of these succeeds the
 * keycloak field is null, so each operation that uses it ends in its own catch block and returns
 * its failure value (false, null, an empty string, an empty list or a default object). Group
 * lookups by name go through findUserGroupId, which the membership, role and group-existence
 * methods reuse. Roles made by addRole are paired with a group named after the role plus "_group",
 * and deleteRole and deleteAllRoles remove both. Admin-call failures are caught and reported
 * through return values or only printed, not thrown.
 */
package org.solredex.ssoclient;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.keycloak.admin.client.resource.GroupResource;
import org.keycloak.admin.client.resource.GroupsResource;
import org.keycloak.admin.client.resource.RoleResource;
import org.keycloak.admin.client.resource.RolesResource;
import org.keycloak.admin.client.resource.UserResource;
import org.keycloak.admin.client.resource.UsersResource;
import org.keycloak.representations.idm.CredentialRepresentation;
import org.keycloak.representations.idm.GroupRepresentation;
import org.keycloak.representations.idm.RoleRepresentation;
import org.keycloak.representations.idm.UserRepresentation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.solredex.ssoclient.model.AccountStatus;
import org.solredex.ssoclient.model.KeycloakUser;
import org.solredex.ssoclient.model.SSOUser;

public class SSOClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(SSOClient.class);
    /**
     * Admin client shared by the operations below; it is set by setUpKeyCloak or
     * setUpKeycloakLocal and stays null until one of them succeeds.
     */
    private Keycloak keycloak;
    /**
     * Realm name passed to keycloak.realm(...) for every user, group and role call; the realm
     * given to the builder is only the one used to log in.
     */
    private String ssoClientName;

    /**
     * Keycloak is set up from the server context only when isOnline is true.
     */
    public SSOClient(String ssoClientName, boolean isOnline){
        this.ssoClientName = ssoClientName;
        if(isOnline){
            setUpKeyCloak();
        }
    }

    /**
     * Reads the server URL, realm, admin username, password and client id from the java:global/SSO
     * JNDI entries. It then builds the admin client on a RESTEasy client with a pool of up to 10
     * connections and the Jackson provider registered. Any lookup or build failure is logged and
     * leaves keycloak unchanged, so a later setUpKeycloakLocal call can still supply it.
     */
    private void setUpKeyCloak() {
        try {
            InitialContext ctx = new InitialContext();
            String serverUrl = (String) ctx.lookup("java:global/SSO/url");
            String realm = (String) ctx.lookup("java:global/SSO/realm");
            String username = (String) ctx.lookup("java:global/SSO/username");
            String password = (String) ctx.lookup("java:global/SSO/password");
            String clientId = (String) ctx.lookup("java:global/SSO/masterclientid");
            keycloak = KeycloakBuilder.builder()
                    .serverUrl(serverUrl)
                    .realm(realm)
                    .username(username)
                    .password(password)
                    .clientId(clientId)
                    .resteasyClient(
                            new ResteasyClientBuilder()
                                    .connectionPoolSize(10)
                                    .register(new CustomResteasy2()).build()
                    ).build();
        } catch (NamingException e) {
            // The second catch also covers builder failures and a JNDI value that cannot be cast
            // to String, which are not NamingExceptions; both catch blocks log the same message.
            LOGGER.error("Server Context look up failure");
            e.printStackTrace();
        }catch(Exception e){
            LOGGER.error("Server Context look up failure");
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared admin client, which is null when neither setup path has succeeded.
     */
    public Keycloak getKeycloak() {
        return keycloak;
    }

    /**
     * Builds the admin client from explicit arguments instead of JNDI, which is how an instance
     * constructed with isOnline false gets a client. A successful call replaces any client already
     * set; on failure keycloak keeps its previous value.
     */
    public void setUpKeycloakLocal(String url,String realm,String username, String password, String masterClientId){
        try {
            keycloak = KeycloakBuilder.builder()
                    .serverUrl(url)
                    .realm(realm)
                    .username(username)
                    .password(password)
                    .clientId(masterClientId)
                    .resteasyClient(
                            new ResteasyClientBuilder()
                                    .connectionPoolSize(10)
                                    .register(new CustomResteasy2()).build()
                    ).build();
        } catch (Exception e) {
            LOGGER.error("Server Context look up failure");
            e.printStackTrace();
        }
    }

    /**
     * Adds the member id to the user when isMember is true, otherwise removes it.
     */
    public boolean insertOrRemoveUserMemberId(BigDecimal memberId, String clientId, boolean isMember){
        boolean success = true;
        try{
            // clientId is passed to users().get, so it has to be the user's id in the realm.
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            UserRepresentation representation = resource.toRepresentation();
            Map<String, List<String>> attributes = representation.getAttributes();
            // A user with no attributes yields null, so a fresh map is used; an existing map keeps
            // its other attributes and is written back whole.
            if(attributes==null)
                attributes = new HashMap<>();
            if(isMember){
                List<String> memberAttributes = new ArrayList<>();
                memberAttributes.add(memberId.toString());
                // put replaces any earlier member_id values with a single one; for example,
                // memberId 1042 stores ["1042"].
                attributes.put("member_id",memberAttributes);
            }else{
                attributes.remove("member_id");
            }
            representation.setAttributes(attributes);
            // update sends the whole representation, so the attribute change is saved together
            // with every unchanged field.
            resource.update(representation);
        }catch(Exception e){
            success = false;
            LOGGER.error("insertUserMemberId failure!");
            e.printStackTrace();
        }finally {
            // Returning from finally makes the method report only through the flag: true unless
            // one of the steps threw.
            return success;
        }
    }

    /**
     * Given the groupName returns the groupId, or an empty string if none matches.
     */
    public String findUserGroupId(String groupName){
        // The empty string is the not-found value that groupExists tests, and callers also receive
        // it when the lookup fails.
        String groupid = "";
        try{
            GroupsResource groupsResource = keycloak.realm(ssoClientName).groups();
            // groups() fetches the realm's group list from the server on each call, so every name
            // lookup is a round trip.
            List<GroupRepresentation> groups=groupsResource.groups();
            // Matching ignores case and takes the first group in the returned order; for example,
            // a group named "Editors" matches a request for "editors".
            for(GroupRepresentation group :groups){
                if(group.getName().equalsIgnoreCase(groupName))
                {
                    groupid = group.getId();
                    break;
                }
            }
        }catch(Exception e){
            LOGGER.error("findUserGroupId failure!");
            e.printStackTrace();
        }finally {
            return groupid;
        }
    }

    /**
     * 1. If the user is being made a member client will become member and non_member will be left
     * 2. If the user is being made non-member client will become non_member and member will be left.
     */
    public boolean adjustUserMembership(String clientId, boolean isMember){
        boolean success = true;
        try{
            // With isMember true, this joins the user to "member" and removes them from
            // "non_member_group"; with false, it does the reverse.
            success = adjustUserAccessToken(clientId, isMember, "member");
            // The call sits before && so it runs even when the first change failed; the result is
            // true only if both changes succeeded.
            success = adjustUserAccessToken(clientId, !isMember, "non_member_group") && success;
        }catch(Exception e){
            success = false;
            LOGGER.error("adjustUserMembership failure!");
            e.printStackTrace();
        }finally {
            return success;
        }
    }

    /**
     * Resolves every group name to an id before touching the user, then joins or leaves each group
     * in list order. A name with no match resolves to an empty id through findUserGroupId. The
     * first join or leave that throws stops the loop and returns false, and earlier changes stay
     * in place.
     */
    public boolean adjustUserAccessToken(String clientId, boolean isAdd, List<String> accessTokens){
        boolean success = true;
        ArrayList<String> accessTokenIdList = new ArrayList<>();
        try{
            for (String token:accessTokens) {
                accessTokenIdList.add(findUserGroupId(token));
            }
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            if(isAdd){
                for(String tokenId:accessTokenIdList)
                    resource.joinGroup(tokenId);
            }
            else{
                for(String tokenId:accessTokenIdList)
                    resource.leaveGroup(tokenId);
            }
        }catch(Exception e){
            success = false;
            LOGGER.error("adjustUserAccessToken failure!");
            e.printStackTrace();
        }finally {
            return success;
        }
    }

    /**
     * Compares the user's group names case-sensitively, unlike findUserGroupId, so "Member" does
     * not match "member". Errors are only printed and give false, the same result as not being in
     * the group.
     */
    public boolean hasUserGroup(String clientId, String groupName){
        boolean success = false;
        try {
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            List<GroupRepresentation> groupList = resource.groups();
            for(GroupRepresentation representation: groupList){
                if(representation.getName().equals(groupName)){
                    success = true;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            return success;
        }
    }

    /**
     * Resolves the group name with findUserGroupId, then joins or leaves that group; it returns
     * false only when the user lookup, join or leave throws.
     */
    public boolean adjustUserAccessToken(String clientId, boolean isAdd, String accessToken){
        boolean success = true;
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            String groupId = findUserGroupId(accessToken);
            if(isAdd){
                    resource.joinGroup(groupId);
            }
            else{
                resource.leaveGroup(groupId);
            }
        }catch(Exception e){
            success = false;
            LOGGER.error("adjustUserAccessToken failure!");
            e.printStackTrace();
        }finally {
            return success;
        }
    }

    /**
     * Loads the current representation so that update writes every other field back unchanged
     * while only the enabled flag changes. It has the same effect as UserStatusChange, but this
     * one logs a message on failure.
     */
    public boolean adjustUserAvailability(String clientId, boolean isEnable){
        boolean success = true;
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            UserRepresentation representation = resource.toRepresentation();
            if(isEnable)
                representation.setEnabled(true);
            else
                representation.setEnabled(false);
            resource.update(representation);
        }catch(Exception e){
            success = false;
            LOGGER.error("adjustUserAvailability failure!");
            e.printStackTrace();
        }finally {
            return success;
        }
    }

    /**
     * Sets one attribute to a single value, replacing any earlier values under that name while
     * keeping other attributes; for example, name "zipCode" with value "12345" stores ["12345"].
     * Failures are neither logged nor printed.
     */
    public boolean addAttributes(String clientId, String attributeName, String attributeValue){
        boolean success = true;
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            UserRepresentation representation = resource.toRepresentation();
            Map<String, List<String>> attributes = representation.getAttributes();
            if(attributes==null)
                attributes = new HashMap<>();
            List<String> valueList = new ArrayList<>();
            valueList.add(attributeValue);
            attributes.put(attributeName, valueList);
            representation.setAttributes(attributes);
            resource.update(representation);
        }catch(Exception e){
            success = false;
        }finally {
            return success;
        }
    }

    /**
     * Ends the user's sessions through the admin API; if the call throws, it returns false without
     * logging.
     */
    public boolean logout(String clientId){
        boolean success = true;
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            resource.logout();
        }catch(Exception e){
            success = false;
        }finally {
            return success;
        }
    }

    /**
     * Copies the profile fields, attributes and the representation's group list into a
     * KeycloakUser. Any failure, including an unknown id or a null client, returns null without
     * logging, and updateUserInfo relies on that null to detect an absent user.
     */
    public KeycloakUser getAllUserInfo(String clientId){
        KeycloakUser keycloakUser = null;
        try{
            UserResource userResource = keycloak.realm(ssoClientName).users().get(clientId);
            UserRepresentation representation = userResource.toRepresentation();
            keycloakUser = new KeycloakUser();
            keycloakUser.setEmail(representation.getEmail());
            keycloakUser.setFirstname(representation.getFirstName());
            keycloakUser.setLastname(representation.getLastName());
            keycloakUser.setUsername(representation.getUsername());
            keycloakUser.setUserAttributes(representation.getAttributes());
            keycloakUser.setGroups(representation.getGroups());
        }catch(Exception e){
        }finally {
            return keycloakUser;
        }
    }

    public boolean updateUserInfo(String clientId, KeycloakUser updateInfo){
        boolean updateSuccess = true;
        // The user is fetched here only to compare against and to detect a missing user; the
        // representation is fetched again below for the update.
        KeycloakUser currentUser = getAllUserInfo(clientId);
        if(currentUser==null){
            updateSuccess = false;
        }else{
            try{
                UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
                UserRepresentation representation = resource.toRepresentation();
                // Each profile field changes only when the new value is non-null and differs
                // ignoring case; for example, a stored "Ann" with a new "ANN" keeps "Ann".
                if(updateInfo.getFirstname()!=null && !updateInfo.getFirstname().equalsIgnoreCase(currentUser.getFirstname()))
                    representation.setFirstName(updateInfo.getFirstname());
                if(updateInfo.getLastname()!=null && !updateInfo.getLastname().equalsIgnoreCase(currentUser.getLastname()))
                    representation.setLastName(updateInfo.getLastname());
                if(updateInfo.getUsername()!=null && !updateInfo.getUsername().equalsIgnoreCase(currentUser.getUsername()))
                    representation.setUsername(updateInfo.getUsername());
                if(updateInfo.getEmail()!=null && !updateInfo.getEmail().equalsIgnoreCase(currentUser.getEmail()))
                    representation.setEmail(updateInfo.getEmail());
                Map<String,List<String>> updateAttributes = updateInfo.getUserAttributes();
                // A non-null map replaces the representation's whole attribute map rather than
                // merging into it, unlike updateUser.
                if(updateAttributes!=null){
                    representation.setAttributes(updateAttributes);
                }
                resource.update(representation);
            }catch(Exception e){
                updateSuccess = false;
            }finally {
                // Because this block returns in finally, the return after it is reached only when
                // currentUser was null.
                return updateSuccess;
            }
        }
        return updateSuccess;
    }

    /**
     * Resets the password as a permanent credential (temporary false); setUpTempPassword differs
     * only in marking it temporary. It returns true only after resetPassword completes.
     */
    public boolean updateUserPassword(String clientId, String password) {
        boolean success = false;
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(clientId);
            CredentialRepresentation credentialRepresentation = new CredentialRepresentation();
            credentialRepresentation.setType("password");
            credentialRepresentation.setValue(password);
            credentialRepresentation.setTemporary(false);
            resource.resetPassword(credentialRepresentation);
            success = true;
        }catch(Exception e){
            e.printStackTrace();
            success =false;
        }finally {
            return success;
        }
    }

    /**
     * Looks the role up by name; toRepresentation throws NotFoundException when the role is
     * absent, which leaves exist false. Any other failure is also swallowed and reads as the role
     * not existing.
     */
    public boolean roleExists(String name) {
        boolean exist = false;
        try{
            RolesResource roleResources = keycloak.realm(ssoClientName).roles();
            RoleResource roleResource = roleResources.get(name);
            try{
                roleResource.toRepresentation();
                exist = true;
            }catch(NotFoundException e){}

        }catch(Exception e){}
        return exist;
    }

    /**
     * Creates a realm role, then a group named after it plus "_group" (for example, "editor" gives
     * "editor_group"), then maps the role to that group at realm level so the group's members get
     * the role. Completed steps are not undone: if a later step throws, the role or group already
     * created stays and false is returned.
     */
    public boolean addRole(String name, String description){
        boolean created = false;
        try{
            //create the role
            RolesResource roleResources = keycloak.realm(ssoClientName).roles();
            RoleRepresentation representation = new RoleRepresentation();
            representation.setName(name);
            representation.setDescription(description);
            roleResources.create(representation);
            //Create a group for the role
            GroupsResource groupsResource = keycloak.realm(ssoClientName).groups();
            GroupRepresentation groupRepresentation = new GroupRepresentation();
            groupRepresentation.setName(name+"_group");
            // The create Response is closed to release its pooled connection; its body and
            // Location header are not used.
            groupsResource.add(groupRepresentation).close();
            //Assign role to the group
            String groupId = findUserGroupId(name+"_group");
            GroupResource resource = groupsResource.group(groupId);

            List<RoleRepresentation> roleRepresentationList = new ArrayList<>();
            roleRepresentationList.add(roleResources.get(name).toRepresentation());
            resource.roles().realmLevel().add(roleRepresentationList);
            created = true;
        }catch(Exception e){
           e.printStackTrace();
        }
        return created;
    }

    /**
     * Deletes the role, then the matching "_group" group found by name. If deleting the role
     * throws, the group is left alone; if the group step throws, false is returned with the role
     * already gone.
     */
    public boolean deleteRole(String name) {
        boolean delete = false;
        try{
            RolesResource roleResources = keycloak.realm(ssoClientName).roles();
            roleResources.deleteRole(name);
            GroupsResource groupsResource = keycloak.realm(ssoClientName).groups();
            String groupId = findUserGroupId(name+"_group");
            GroupResource resource = groupsResource.group(groupId);
            resource.remove();
            delete = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return delete;
    }

    /**
     * Removes each realm role outside a fixed keep-list together with its "_group" group, and
     * returns true only if the whole loop finishes.
     */
    public boolean deleteAllRoles() {
        boolean deleteAll  = false;
        try{
            RolesResource roleResources = keycloak.realm(ssoClientName).roles();
            GroupsResource groupsResource = keycloak.realm(ssoClientName).groups();
            List<RoleRepresentation> representations = roleResources.list();

            // The first failure ends the loop, so roles after it stay and the method returns
            // false.
            for(RoleRepresentation representation:representations){
                // Roles named member, non-member, uma_authorization or offline_access, compared
                // ignoring case, are kept.
                if(!representation.getName().equalsIgnoreCase("member")&&
                        !representation.getName().equalsIgnoreCase("non-member")&&
                        !representation.getName().equalsIgnoreCase("uma_authorization")&&
                        !representation.getName().equalsIgnoreCase("offline_access")){
                    roleResources.deleteRole(representation.getName());
                    String groupId = findUserGroupId(representation.getName()+"_group");
                    GroupResource resource = groupsResource.group(groupId);
                    resource.remove();
                }
            }
            deleteAll = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return deleteAll;
    }

    /**
     * True when findUserGroupId returns a non-empty id, so the name match ignores case and a
     * failed lookup reads as absent.
     */
    public boolean groupExists(String name) {
        boolean exist = false;
        String groupID = findUserGroupId(name);
        if(groupID.length()>0){
            exist = true;
        }
        return exist;
    }

    /**
     * search takes username, first name, last name, email, first result and max results in that
     * order, and only email is given here. Any returned user counts as existing, and errors read
     * as false.
     */
    public boolean emailExists(String email) {
        boolean exists = false;
        try{
            UsersResource resources = keycloak.realm(ssoClientName).users();
            List<UserRepresentation> representations = resources.search(null,null,null,email,null,null);
            if(representations.size()>0)
                exists = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Runs the same search with only the username filled in; the result is true when at least one
     * user comes back.
     */
    public boolean usernameExists(String username) {
        boolean exists = false;
        try{
            UsersResource resources = keycloak.realm(ssoClientName).users();
            List<UserRepresentation> representations = resources.search(username,null,null,null,null,null);
            if(representations.size()>0)
                exists = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Builds the new user with member_id and zipCode attributes only for non-null values, using
     * the same keys that updateUser and retrieveSSOUsers read. Success means the server answered
     * 201 Created; any other status gives false.
     */
    public boolean addUser(String firstname,
                           String lastname,
                           String email,
                           String username,
                           boolean enabled,
                           String memberId,
                           String zipCode) {
        boolean created = false;
        try{
            UserRepresentation representation = new UserRepresentation();
            representation.setFirstName(firstname);
            representation.setLastName(lastname);
            representation.setUsername(username);
            representation.setEmail(email);
            representation.setEnabled(enabled);
            Map<String, List<String>> attributes = new HashMap<>();
            if(memberId!=null) {
                List<String> member_id = new ArrayList<>();
                member_id.add(memberId);
                attributes.put("member_id", member_id);
            }
            if(zipCode!=null){
                List<String> zip = new ArrayList<>();
                zip.add(zipCode);
                attributes.put("zipCode",zip);
            }
            representation.setAttributes(attributes);
            UsersResource resources = keycloak.realm(ssoClientName).users();
            Response response = resources.create(representation);
            created = response.getStatus() == Response.Status.CREATED.getStatusCode();
            // The response is closed to free its connection; the new user's id in its Location
            // header is not read here, though getCreatedId could extract it.
            response.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return created;
    }

    /**
     * Null or empty strings leave the matching field unchanged; for example, firstName "" keeps
     * the stored first name. enabled has no such option and is always written.
     */
    public boolean updateUser(String ssoId,
                              String firstName,
                              String lastName,
                              String email,
                              String username,
                              boolean enabled,
                              String memberId,
                              String zip) {
        boolean updated = false;
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(ssoId);
            UserRepresentation representation = resource.toRepresentation();
            if(firstName!=null&&firstName.length()>0)
                representation.setFirstName(firstName);
            if(lastName!=null&&lastName.length()>0)
                representation.setLastName(lastName);
            if(email!=null&&email.length()>0)
                representation.setEmail(email);
            if(username!=null&&username.length()>0)
                representation.setUsername(username);
            representation.setEnabled(enabled);
            // Unlike updateUserInfo, member_id and zipCode are merged into the stored attribute
            // map, so other keys survive.
            Map<String, List<String>> attributes = representation.getAttributes();
            if(attributes==null)
                attributes = new HashMap<>();
            if(memberId!=null&&memberId.length()>0){
                List<String> member_id = new ArrayList<>();
                member_id.add(memberId);
                attributes.put("member_id", member_id);
            }
            if(zip!=null&&zip.length()>0){
                List<String> zipCode = new ArrayList<>();
                zipCode.add(zip);
                attributes.put("zipCode",zipCode);
            }
            representation.setAttributes(attributes);
            resource.update(representation);
            updated = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Saves the new address as unverified before asking the server to send the VERIFY_EMAIL
     * actions email, so the message goes to the address just stored. Failures are only printed.
     */
    public void triggerEmailVerification(String ssoId, String redirectUri, String email) {
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(ssoId);
            UserRepresentation representation = resource.toRepresentation();
            representation.setEmail(email);
            representation.setEmailVerified(false);
            ArrayList<String> action = new ArrayList<>();
            action.add("VERIFY_EMAIL");
            resource.update(representation);
            // This fixed client id, together with redirectUri, sets where the user is sent once
            // the emailed actions are done.
            String clientId = "uft-account";
            resource.executeActionsEmail(clientId,redirectUri,action);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets a temporary password, which the user has to replace at the next login; failures are
     * only printed.
     */
    public void setUpTempPassword(String ssoId, String tempPassword) {
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(ssoId);
            CredentialRepresentation credential = new CredentialRepresentation();
            credential.setTemporary(true);
            credential.setValue(tempPassword);
            credential.setType("password");
            resource.resetPassword(credential);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends an UPDATE_PASSWORD actions email through the same fixed client id as
     * triggerEmailVerification; the password stays unchanged until the user completes the action.
     */
    public void triggerPassword(String ssoId,String redirectUri) {
        try{
            UserResource resource = keycloak.realm(ssoClientName).users().get(ssoId);
            ArrayList<String> action = new ArrayList<>();
            action.add("UPDATE_PASSWORD");
            String clientId = "uft-account";
            resource.executeActionsEmail(clientId,redirectUri,action);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the last path segment of the response's Location header; for example, a path ending in
     * /users/abc-123 gives "abc-123". It returns null when there is no Location header.
     */
    public String getCreatedId(Response response) {
        URI location = response.getLocation();
        if (location == null) {
            return null;
        }
        String path = location.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes enable into the user's enabled flag and saves it; the result is true after update
     * returns, or false with a printed trace on any failure.
     */
    public boolean UserStatusChange(String ssoId,Boolean enable) {
        boolean result = false;
        try {
            UserResource resource = keycloak.realm(ssoClientName).users().get(ssoId);
            UserRepresentation representation = resource.toRepresentation();
            representation.setEnabled(enable);
            resource.update(representation);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the id of the first user the email search returns, or null when none match or the
     * call fails; with several matches, the server's order decides.
     */
    public String findUserbyEmail(String email) {
        String ssoId = null;
        try {
            UsersResource resources = keycloak.realm(ssoClientName).users();
            List<UserRepresentation> representations = resources.search(null, null, null, email, null, null);
            if (representations.size() > 0)
                ssoId = representations.get(0).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssoId;
    }

    /**
     * Returns the id of the first user from the username search, or null when there is no result
     * or the call fails.
     */
    public String findUserByUsername(String username) {
        String ssoId = null;
        try {
            UsersResource resources = keycloak.realm(ssoClientName).users();
            List<UserRepresentation> representations = resources.search(username, null, null, null, null, null);
            if (representations.size() > 0)
                ssoId = representations.get(0).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssoId;
    }

    /**
     * Passes all four criteria to one search and collects the matching ids in result order; a
     * failed search returns an empty list.
     */
    public List<String> findUser(String username, String firstName, String lastName,
                              String email) {
        ArrayList<String> ssoIdList = new ArrayList<>();
        try {
            UsersResource resources = keycloak.realm(ssoClientName).users();
            List<UserRepresentation> representations = resources.search(username, firstName, lastName, email, null, null);
            for(UserRepresentation representation: representations){
                ssoIdList.add(representation.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssoIdList;
    }

    /**
     * Pages through the realm's users, with first as the offset and groupSize as the page size;
     * for example, first 200 and groupSize 100 return users 201 to 300. A failed listing returns
     * an empty list.
     */
    public List<SSOUser> retrieveSSOUsers(Integer first, Integer groupSize) {
        List<SSOUser> ssoUsers = new ArrayList<>();
        try {
            List<UserRepresentation> representations = keycloak.realm(ssoClientName).users().list(first,groupSize);
            for (UserRepresentation representation : representations) {
                SSOUser user = new SSOUser();
                user.setSsoId(representation.getId());
                user.setUsername(representation.getUsername());
                user.setFirstName(representation.getFirstName());
                user.setLastName(representation.getLastName());
                user.setEmail(representation.getEmail());
                user.setEnabled(representation.isEnabled());
                Map<String, List<String>> attributes = representation.getAttributes();
                // Only the first stored value of member_id and of zipCode is kept, and a missing
                // map or key leaves that field unset.
                if (attributes != null && attributes.get("member_id") != null) {
                    user.setMemberId(attributes.get("member_id").get(0));
                }
                if (attributes != null && attributes.get("zipCode") != null) {
                    user.setZip(attributes.get("zipCode").get(0));
                }
                ssoUsers.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssoUsers;
    }

    /**
     * Always returns an AccountStatus; when the lookup fails, its enabled and verified-email
     * fields keep the values the new object had, and nothing is logged.
     */
    public AccountStatus getAccountStatus(String ssoid) {
        AccountStatus accountStatus = new AccountStatus();
        try{
            UserResource userResource = keycloak.realm(ssoClientName).users().get(ssoid);
            UserRepresentation representation = userResource.toRepresentation();
            accountStatus.setAccountEnabled(representation.isEnabled());
            accountStatus.setVerifiedEmail(representation.isEmailVerified());
        }catch(Exception e){
        }finally {
            return accountStatus;
        }
    }

}
