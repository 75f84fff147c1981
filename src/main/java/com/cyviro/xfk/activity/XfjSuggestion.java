package com.cyviro.xfk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XfjSuggestion extends BaseQueryActivity {


	private static final String SUGGESTION_URL = "https://support.qq.com/product/YOUR_PRODUCT_ID";

	private WebView webView;
	TextView TopbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xfj_suggestion);
		this.webView = findViewById(R.id.swebview);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// Both values come from the agent saved in preferences, not from CURRENT_USER; each is
		// form-encoded below so characters such as & or = stay inside their own field.
		String openid= GlobalApplication.sharePreferenceUtil.getAgent().agentTel;
		String nickname=GlobalApplication.sharePreferenceUtil.getAgent().agentName;
		String postData = "nickname="+encodeParam(nickname)+"&avatar="+"https://img.vendor.example/uploads/2017/1026/f529abd1-3eb0-429c-a069-3ef1fc278dc7.png?x-oss-process=image/resize,w_200"+"&openid="+encodeParam(openid);
		WebViewClient webViewClient = new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);

				if (url == null)
					return false;
				try
				{
					// 微信链接交给系统打开
					if (url.startsWith("weixin://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						view.getContext().startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					// If no app handles the weixin link, startActivity throws, and returning false
					// lets the WebView deal with the URL itself.
					return false;
				}

				view.loadUrl(url);
				if (isSuggestionUrl(url)) {
					XfjSuggestion.this.webView.postUrl(url, postData.getBytes());
				}
				return true;
			}
		};
		webView.setWebViewClient(webViewClient);
		this.webView.loadUrl(SUGGESTION_URL);
		this.webView.postUrl(SUGGESTION_URL, postData.getBytes());
	}

	// 仅向反馈页面所在站点提交用户信息
	private static boolean isSuggestionUrl(String url) {
		Uri target = Uri.parse(url);
		String baseHost = Uri.parse(SUGGESTION_URL).getHost();
		// For example, an http URL on the same host, or an https URL on another host, gives false;
		// a URL without a host also gives false.
		return "https".equalsIgnoreCase(target.getScheme())
				&& baseHost != null && baseHost.equalsIgnoreCase(target.getHost());
	}

	// 表单参数编码，避免特殊字符破坏请求体
	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null value into the text "null" instead of throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

}
