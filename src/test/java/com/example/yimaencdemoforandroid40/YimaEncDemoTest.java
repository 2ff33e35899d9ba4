package com.example.yimaencdemoforandroid40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.nornemex.msa.AppTestRunner;
import cn.nornemex.msa.R;
import cn.nornemex.msa.util.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import msaserver.MsaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The ship-position monitor (船位监控): the chart page comes from the back-end stand-in; once the
 * page says it is ready, the screen asks it for its visible range, sends 0dH for that box and hands
 * the ships in it to the page. Robolectric's WebView runs no script, so the test answers for the
 * page the way the page would.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = YimaEncDemoTest.ScriptRecordingWebView.class)
public class YimaEncDemoTest {
	/** Robolectric's WebView, keeping every script the app runs in the page. */
	@Implements(WebView.class)
	public static class ScriptRecordingWebView extends ShadowWebView {
		static final List<String> urls = new CopyOnWriteArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	@BeforeClass
	public static void server() throws IOException {
		MsaServer.start();
	}

	private ActivityController<YimaEncDemo> controller;

	@Before
	public void start() {
		BaseActivity.applyServerSetting();
		ScriptRecordingWebView.urls.clear();
		controller = Robolectric.buildActivity(YimaEncDemo.class).setup();
	}

	@After
	public void stop() {
		controller.destroy();
	}

	@Test
	public void readyPageGetsTheShipsOfItsVisibleRange() throws Exception {
		YimaWebView web = (YimaWebView) controller.get().findViewById(R.id.webViewMap);
		List<String> urls = ScriptRecordingWebView.urls;
		assertEquals(BaseActivity.serverUrl("http://203.0.113.10:800/WebYimaEnc.html"), urls.get(0));

		ShadowWebView page = Shadow.extract(web);
		final YimaWebView.ResultInterface results = (YimaWebView.ResultInterface) page.getJavascriptInterface("YimaWebViewResult");
		Thread pageScript = new Thread(new Runnable() {
			public void run() {
				// the page's answer to GetCurLngLatRange(): minLon_maxLat_maxLon_minLat around the default centre
				Pattern call = Pattern.compile("GetCurLngLatRange\\(\\).*setResult\\((\\d+),");
				for (int seen = 0; !Thread.currentThread().isInterrupted(); ) {
					for (; seen < urls.size(); seen++) {
						Matcher m = call.matcher(urls.get(seen));
						if (m.find())
							results.setResult(Integer.parseInt(m.group(1)), "114.52_30.70_114.56_30.65");
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		pageScript.start();
		try {
			// a page reaches only annotated methods of the bridge
			assertNotNull(YimaEncDemo.YimaEncScriptInterface.class.getMethod("FlexInited").getAnnotation(JavascriptInterface.class));
			((YimaEncDemo.YimaEncScriptInterface) page.getJavascriptInterface("YimaEncAndroidInterface")).FlexInited();
			String ships = null;
			// the screen asks every 15 s, the first time a second after it starts
			for (int i = 0; i < 400 && ships == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				ships = shipsDrawn(urls);
				Thread.sleep(50);
			}
			assertTrue("ships handed to the page: " + urls, ships != null);
			assertTrue(ships, ships.contains("413770001,长江货运1号,"));
			assertTrue(ships, ships.contains("413770002,江汉客轮,"));
			assertTrue(ships, ships.contains("413770003,阳逻拖轮,"));
			assertFalse("a ship outside the visible range", ships.contains("413770004"));
			assertTrue("the page was centred first", urls.toString().contains("SetCenterPoint(1145383987,306765975,true,40000)"));
		} finally {
			pageScript.interrupt();
		}
	}

	@Test
	public void aVolumeKeyLeavesTheScreenOpen() {
		YimaEncDemo screen = controller.get();
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(screen.isFinishing());
	}

	/** The ship records handed to the page before it was asked to draw them, or null before that. */
	private static String shipsDrawn(List<String> urls) {
		StringBuilder added = new StringBuilder();
		for (String url : urls) {
			if (url.startsWith("javascript:AddOtherVessels("))
				added.append(url);
			else if (url.equals("javascript:DrawCurrentVesselsAndTracks()") && added.length() > 0)
				return added.toString();
		}
		return null;
	}
}
