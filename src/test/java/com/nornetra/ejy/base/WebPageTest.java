/*
 * Checks WebActivity's three page types. Type 1 shows webUrl itself as HTML data. Type 2 fetches
 * webUrl and shows the page from the server's answer, or toasts the server's error. Type 0 loads
 * the address. Tel links and geolocation requests both go through a confirmation dialog before the
 * activity acts.
 */
package com.nornetra.ejy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTestSupport {

	private static ShadowWebView web(WebActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview_web));
	}

	private static Intent page(String title, String url, int type) {
		Intent intent = new Intent(app(), WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("webUrl", url);
		intent.putExtra("type", type);
		return intent;
	}

	@Test
	public void aPageGivenAsTextIsShownAsIs() {
		WebActivity web = launch(WebActivity.class, page("购票须知", "<p>请携带身份证</p>", 1));
		idle(100);
		assertEquals("<p>请携带身份证</p>", web(web).getLastLoadDataWithBaseURL().data);
		// Text pages go through loadDataWithBaseURL only, so no URL is ever loaded.
		assertNull(web(web).getLastLoadedUrl());
	}

	/** The ticket notice as the scenic spot's page asks for it: the server's answer carries the page. */
	private static Intent ticketNotice(String itemId) {
		Map<String, String> params = new HashMap<>();
		params.put("poiItemId", itemId);
		// The hash is computed over the parameters before it is added, so it covers only
		// poiItemId.
		params.put("hash", HttpUtils.getHash(params, "HASH_SALT_PLACEHOLDER"));
		return page("票种说明", HttpUtils.getURL(params, "http://api.example/CarFormat_Server/poiInfo/getDyfooTicketNotice"), 2);
	}

	@Test
	public void aPageFetchedFromTheServerIsShownOrItsErrorTold() {
		WebActivity web = launch(WebActivity.class, ticketNotice("11"));
		waitFor("the notice", () -> web(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>凭身份证入园，当日有效。</p>", web(web).getLastLoadDataWithBaseURL().data);

		WebActivity missing = launch(WebActivity.class, ticketNotice("999"));
		// Item "999" is unknown to the server, whose error message is toasted while nothing is
		// loaded into the page.
		waitFor("the error", () -> "参数空值！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(web(missing).getLastLoadDataWithBaseURL());
	}

	@Test
	public void aPhoneLinkAsksBeforeCalling() {
		WebActivity web = launch(WebActivity.class, page("关于e驾游", "http://app-info.example:9529/store/info.html", 0));
		WebView view = (WebView) web.findViewById(R.id.webview_web);
		// Returning true means the WebView does not try to load the tel link itself; the dialog
		// decides instead.
		assertTrue(web(web).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4000000000"));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.dialog_ok).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// Confirming must both start the ACTION_CALL intent with the same number and close the
		// dialog.
		assertTrue(!ask.isShowing());
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		WebActivity web = launch(WebActivity.class, page("租车", "http://app-info.example:9529/store/info.html", 0));
		String origin = "http://app-info.example:9529/";
		List<String> answers = new ArrayList<>();
		GeolocationPermissions.Callback callback = (o, allow, retain) -> answers.add(o + " " + allow + " " + retain);
		web(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
		// The callback stays unanswered until the user picks an option in the dialog.
		assertTrue(answers.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		web(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, callback);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Cancel answers false and OK answers true, and neither answer asks the WebView to retain
		// the choice.
		assertEquals(List.of(origin + " false false", origin + " true false"), answers);
	}
}
