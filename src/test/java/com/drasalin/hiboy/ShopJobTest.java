package com.drasalin.hiboy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.drasalin.hiboy.activity.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Job 17: the shop page (menu 2) with its back, forward and refresh buttons. */
public class ShopJobTest extends AppTestCase {

    @Test
    public void shopOpensTheWebAddressAndGoesBackForwardAndReloads() throws Exception {
        loginNewUser();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.btnMenu2).performClick();
        waitFor(() -> DevicesPageJobTest.destination(main) == R.id.nav_shop);
        WebView web = main.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String home = main.getString(R.string.weburl);
        // The shop first loads the address from R.string.weburl.
        assertEquals(home, shadow.getLastLoadedUrl());

        // a link followed inside the page stays in the web view (ShadowWebView keeps history only as told)
        shadow.pushEntryToHistory(home);
        // The test calls the page's client as the WebView would for a followed link, and the app
        // loads that link in the same view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/shop/item");
        assertEquals("https://example.com/shop/item", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://example.com/shop/item");
        main.findViewById(R.id.btnGobackPage).performClick();
        assertEquals(home, web.getUrl());
        main.findViewById(R.id.btnForwardPage).performClick();
        assertEquals("https://example.com/shop/item", web.getUrl());
        main.findViewById(R.id.btnRefresh).performClick();
        // Each toolbar button called the WebView exactly once.
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());

        // back to the first page, then back once more leaves the shop
        main.findViewById(R.id.btnGobackPage).performClick();
        assertEquals(home, web.getUrl());
        // Back on the first page, with no history left, leaves the shop for the devices page.
        main.findViewById(R.id.btnGobackPage).performClick();
        waitFor(() -> DevicesPageJobTest.destination(main) == R.id.nav_devices);
    }
}
