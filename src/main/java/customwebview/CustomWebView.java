package customwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

/**
 * Shows the page of the url extra. When the page goes to an address that starts with the receive
 * extra, Unity's target gets that address through method, and the screen closes.
 */
public class CustomWebView extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (!url.startsWith(intent.getStringExtra("receive")))
				{
					return false;
				}
				UnityPlayer.UnitySendMessage(intent.getStringExtra("target"), intent.getStringExtra("method"), url);
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
