/*
 * A Robolectric shadow for WebView that fetches a URL over HTTP on its own thread and shows the
 * page as plain wrapped text. Data handed in directly takes the same route. Every load ends in
 * show on the main looper, which strips head, script, style and img markup, keeps the text, drops
 * the cached layout and tells the client the page finished. Each load posts onPageStarted before
 * onPageFinished. onMeasure and onDraw share the StaticLayout from layout(width), which is rebuilt
 * only when the text or the width changes.
 */
package cn.beltalia.start;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start window's web view (the host's part; Robolectric's draws nothing): a URL is requested as a
 * web view would, and what a page or loaded data holds shows as plain wrapped text, with no layout,
 * scripts or pictures. The client hears the page start and finish.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	/**
	 * The real WebView that this shadow stands behind, used for padding, resources, redraws and
	 * client callbacks.
	 */
	@RealObject
	private WebView web;
	/**
	 * Client callbacks and text updates are posted here, so they run on the main looper even when
	 * the fetch ends on another thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Starts empty, so measuring before any load gives an empty layout of zero lines.
	 */
	private String text = "";
	private StaticLayout layout;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// The superclass records the URL, which getLastLoadedUrl later compares against.
		super.loadUrl(url);
		started(url);
		new Thread(() -> {
			String page;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				// For a status of 400 or more the error stream is read, so an error page still
				// shows its body.
				try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					page = out.toString(StandardCharsets.UTF_8);
				}
			} catch (IOException | RuntimeException e) {
				// A failed fetch shows its failure as the page text, with the address and the
				// exception.
				page = "网页无法打开：" + url + "\n" + e;
			}
			String shown = page;
			main.post(() -> {
				// Only the latest load is shown: if A then B is loaded and A's fetch ends last,
				// A's text is dropped.
				if (url.equals(getLastLoadedUrl())) {
					show(shown, url);
				}
			});
		}).start();
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		loaded(data);
	}

	@Implementation
	@Override
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		loaded(data);
	}

	/** Data handed in shows as a page of its own (about:blank), after the client hears it start. */
	private void loaded(String data) {
		started("about:blank");
		// Posted after the started callback, so the main looper runs start before finish.
		main.post(() -> show(data, "about:blank"));
	}

	private void started(String url) {
		main.post(() -> {
			WebViewClient client = getWebViewClient();
			if (client != null) {
				client.onPageStarted(web, url, null);
			}
		});
	}

	private void show(String html, String url) {
		// (?is) ignores case and lets the dot cross lines; the \1 back-reference makes each head,
		// script or style block close with its own tag.
		String body = html == null ? "" : html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>|<img\\b[^>]*>", "");
		text = Html.fromHtml(body).toString().trim();
		// Clearing the layout makes the next measure or draw rebuild it from the new text.
		layout = null;
		// Views that skip drawing never reach onDraw, so drawing is switched on for the text to
		// appear.
		web.setWillNotDraw(false);
		web.requestLayout();
		web.invalidate();
		WebViewClient client = getWebViewClient();
		if (client != null) {
			client.onPageFinished(web, url);
		}
	}

	private StaticLayout layout(int width) {
		// The width is kept at least 1: a width of 0 with 8 pixels of padding each side still
		// gives a layout 1 pixel wide.
		int w = Math.max(1, width - web.getPaddingLeft() - web.getPaddingRight());
		if (layout == null || layout.getWidth() != w) {
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			// Text is 14 scaled pixels, converted with the display's scaledDensity.
			paint.setTextSize(14 * web.getResources().getDisplayMetrics().scaledDensity);
			layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		}
		return layout;
	}

	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		// An UNSPECIFIED width is taken as 0, which layout raises to 1, so the height becomes that
		// of very narrow text.
		int width = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED ? 0 : View.MeasureSpec.getSize(widthSpec);
		int height = layout(width).getHeight() + web.getPaddingTop() + web.getPaddingBottom();
		// setMeasuredDimension is reached through reflection; resolveSize clamps the wanted height
		// to the parent's spec.
		ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension", ClassParameter.from(int.class, width),
				ClassParameter.from(int.class, View.resolveSize(height, heightSpec)));
	}

	/** WebView hands its frame to the engine; here the view keeps it, as any view does. */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// View's own setFrame is called directly, so the frame is stored on the view itself.
		return Shadow.directlyOn(web, View.class, "setFrame", ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
				ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
	}

	@Implementation
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Drawing is shifted by the padding, matching the width taken off in layout.
		canvas.translate(web.getPaddingLeft(), web.getPaddingTop());
		layout(web.getWidth()).draw(canvas);
		canvas.restore();
	}
}
