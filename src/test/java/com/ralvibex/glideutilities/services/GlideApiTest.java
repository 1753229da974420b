/*
 * Checks GlideApi's session rules against the test server. A login fills the Cookie object, and
 * later calls made with it are accepted; after a logout, a failed login or with no cookie, calls
 * report that they need authentication. It also checks that SharedPreferencesService rewrites a
 * saved dashboard's tenants object into an array without losing the account data.
 */
package com.ralvibex.glideutilities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvibex.glideutilities.AppTestCase;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The session rules every job rests on, through GlideApi against the stand-in server. */
public class GlideApiTest extends AppTestCase {
    private final GlideApi glideApi = GlideApi.getInstance();

    @Test
    public void loginFillsTheCookieThatLaterCallsCarry() throws Exception {
        Cookie cookie = new Cookie();
        AccountLoginAssociated login = glideApi.glideLoginWithAccountAssociated("alice@example.com", "alice123", cookie);
        assertTrue(login.isSuccess());
        assertEquals("tenant", login.getAccounts().get(0).getType());
        // The login writes the session into the Cookie passed in, and later calls carry that same
        // object.
        assertNotNull(cookie.getCookie());

        TenantDashboardDetails dashboard = glideApi.getTenantDashboardDetails(cookie);
        assertFalse(dashboard.isRequiresAuthentication());
        assertEquals(1001, dashboard.getAccounts().get(0).getId());

        glideApi.logout(cookie);
        // After logout, the same cookie is refused instead of reaching the dashboard.
        assertTrue(glideApi.getTenantDashboardDetails(cookie).isRequiresAuthentication());
    }

    @Test
    public void wrongPasswordAndMissingSessionAreRefused() throws Exception {
        Cookie cookie = new Cookie();
        AccountLoginAssociated login = glideApi.glideLoginWithAccountAssociated("alice@example.com", "wrong", cookie);
        assertFalse(login.isSuccess());
        // A wrong password gives a reply that is not a success and carries a non-empty message;
        // the untouched cookie is then refused.
        assertFalse(login.getMessage().isEmpty());

        assertTrue(glideApi.getTenantDashboardDetails(cookie).isRequiresAuthentication());
        // A null cookie is refused rather than throwing.
        assertTrue(glideApi.getMultisiteDashboardDetails(null).isRequiresAuthentication());
    }

    @Test
    public void savedDashboardTurnsItsTenantsObjectIntoAnArray() throws Exception {
        Cookie cookie = new Cookie();
        glideApi.glideLoginWithAccountAssociated("alice@example.com", "alice123", cookie);
        String reply = glideApi.getTenantDashboardDetails(cookie).getResponseText();
        // The server sends tenants as a JSON object.
        assertTrue(reply.contains("\"tenants\":{"));

        SharedPreferencesService preferences = SharedPreferencesService.getInstance(RuntimeEnvironment.getApplication());
        preferences.saveDashboardDetails(reply);
        TenantDashboardDetails saved = preferences.getDashboardDetails("");
        // After saving and reading back, tenants is a JSON array, and the account id is still
        // 1001.
        assertTrue(saved.getResponseText().contains("\"tenants\":[{"));
        assertEquals(1001, saved.getAccounts().get(0).getId());
    }
}
