/*
 * Jackson JSON provider that SSOClient registers on its RESTEasy clients.
 */
package org.solredex.ssoclient;

import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;

public class CustomResteasy2 extends ResteasyJackson2Provider {

}
