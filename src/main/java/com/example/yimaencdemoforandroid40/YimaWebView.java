/*
 * CallJsMethod loads a javascript: URL that evaluates the script, converts its value to a string
 * and passes it, with a call number, to ResultInterface.setResult. The caller then waits on lock
 * until that reply arrives or the timeout passes. callId and result are read and written only
 * under lock, and setResult ignores any reply whose number is not the latest call's.
 */
package com.example.yimaencdemoforandroid40;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 海图WebView：CallJsMethod在页面中执行一段脚本，并同步返回它的值（文本）。
 * 脚本的值经由本类注册的JavaScript接口传回；该接口在WebView的JavaBridge线程上调用，
 * 所以在UI线程上等待不会死锁。页面在限定时间内没有给出值时返回""。
 */
public class YimaWebView extends WebView {
	/** 等待页面返回值的最长时间(毫秒) */
	private static final long CALL_TIMEOUT = 2000;

	private final Object lock = new Object();
	private int callId;
	private String result;

	public YimaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new ResultInterface(), "YimaWebViewResult");
	}

	public Object CallJsMethod(String script) {
		int id;
		synchronized (lock) {
			// Increments the id so that a late reply from an earlier, timed-out call cannot fill
			// this call's result.
			id = ++callId;
			result = null;
		}
		// A script that throws leaves r as '', so the caller gets "" at once instead of waiting
		// out the timeout.
		loadUrl("javascript:(function(){var r='';try{r=String(" + script + ");}catch(e){}"
				+ "YimaWebViewResult.setResult(" + id + ",r);})()");
		synchronized (lock) {
			// The reply may arrive before this block runs. Checking first avoids waiting the full
			// 2000 ms for it.
			if (result == null) {
				try {
					lock.wait(CALL_TIMEOUT);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the caller can still see the interrupt.
					Thread.currentThread().interrupt();
				}
			}
			return result == null ? "" : result;
		}
	}

	/** 页面把脚本的值交回给CallJsMethod */
	final class ResultInterface {
		@JavascriptInterface
		public void setResult(int id, String value) {
			synchronized (lock) {
				if (id == callId) {
					result = value;
					lock.notifyAll();
				}
			}
		}
	}
}
