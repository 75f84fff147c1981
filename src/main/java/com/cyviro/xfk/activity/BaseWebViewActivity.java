/*
 * Shows the page named by the "url" extra in a WebView under the shared top bar, reusing
 * BaseQueryActivity for the dialog and request plumbing. The base onCreate builds the progress
 * dialog, then init sets the layout, binds the views and only then configures and loads the
 * WebView, because the binding fills webView and myProgressBar. The chrome client drives the title
 * and the progress bar. BasicWebViewClientEx opens target=_blank links in a new instance of this
 * activity and hands payment links to another app. It also answers client-certificate requests
 * with a key loaded from assets.
 */
package com.cyviro.xfk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyviro.xfk.R;
import com.cyviro.xfk.app.GlobalApplication;
import com.cyviro.xfk.entity.ShareInfoEntity;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class BaseWebViewActivity extends BaseQueryActivity {
    private String loadUrl = "";
    ImageButton topbarGobackBtn;
    TextView change;
    TextView topbarTitle;
    ImageButton topbarTools;
    Button topbarTextBtn;
    Button signBtn;
    RelativeLayout tobar;
    ProgressBar myProgressBar;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Request code for which a RESULT_OK result reloads the page in onActivityResult.
     */
    private final int REFRESHCODE = 145;
    private String orderNo = "";
    private ShareInfoEntity shareInfoEntity;

    public void init() {
        setContentView(R.layout.activity_base_web_view);
        // Must follow setContentView so the binding can find the views; the fields it fills are
        // used right away by initWebViewData.
        ButterKnife.bind(this);
        loadUrl = getIntent().getStringExtra("url");
        initWebViewData();
    }


    private void initWebViewData() {
        WebSettings webSettings = webView.getSettings();
        setSettings(webSettings);
        webView.setWebViewClient(new BasicWebViewClientEx());
        // The JsInterface object is exposed to page scripts under the name fuc.
        webView.addJavascriptInterface(new JsInterface(this), "fuc");
        webView.loadUrl(loadUrl);
    }

    public class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }



    }

    private void setSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true); //设置js为可用
        webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setAppCacheEnabled(false);//设置是否使用缓存
        webSettings.setDomStorageEnabled(true);//设置dom缓存，
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        // Caching is turned off both through the app cache and the cache mode, so each load goes
        // to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page load
        // some insecure subresources such as images.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title replaces the top bar title and keeps the back button shown.
                setTitleAndBackButton(title,true);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView is made visible when a progress report falls between 50 and 70. For
                // example, a report of 60 shows it, while the bar stays visible until progress
                // reaches 100.
                if (newProgress >= 50 && newProgress <= 70) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    myProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                //更新进度条
                myProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REFRESHCODE with RESULT_OK reloads the current page; any other request code is
        // ignored after the base handling.
        switch (requestCode) {
            case REFRESHCODE:
                if (resultCode == RESULT_OK) {
                    webView.reload();
                }
                break;
        }
    }

    public class BasicWebViewClientEx extends WebViewClient {
        private static final String KEY_STORE_CLIENT_PATH = "client.p12";
        private static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";

        private PrivateKey clientCertPrivateKey;
        private X509Certificate[] certificatesChain;

        public BasicWebViewClientEx() {
            super();
            // The client certificate is loaded once per client instance, when initWebViewData
            // creates it, using the application context.
            initPrivateKeyAndX509Certificate(GlobalApplication.CONTEXT);
        }


        /**
         * A link whose query has target=_blank opens in a new BaseWebViewActivity and returns
         * true, so this WebView stays on its page. Payment-scheme links are sent out as
         * ACTION_VIEW intents for whichever app handles them. All other URLs get the default
         * handling, which lets the WebView load them itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String target = uri.getQueryParameter("target");
            if (target!=null && "_blank".equals(target)) {
                Intent i = new Intent(BaseWebViewActivity.this,BaseWebViewActivity.class);
                i.putExtra("url",url);
                BaseWebViewActivity.this.startActivity(i);
                return true;
            }
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                BaseWebViewActivity.this.startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            // A key is offered only when it is loaded and has a non-empty certificate chain;
            // otherwise the request is cancelled.
            if (clientCertPrivateKey != null && certificatesChain != null && certificatesChain.length != 0) {
                request.proceed(clientCertPrivateKey, certificatesChain);
            } else {
                request.cancel();
            }
        }

        /**
         * Reads the PKCS12 keystore from the asset file, using one password for both the store and
         * its keys. Aliases are read in turn and each one overwrites the key field, so the key
         * comes from the last alias. The chain comes from the last alias that had a key. Any
         * failure is printed and leaves whatever was set so far, possibly both fields null.
         */
        private void initPrivateKeyAndX509Certificate(Context context) {
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");

                //打开证书文件
                InputStream inputStream = context.getResources().getAssets().open(KEY_STORE_CLIENT_PATH);
                //读取证书
                ks.load(inputStream, KEY_STORE_PASSWORD.toCharArray());
                inputStream.close();

                //读取私钥和证书链
                Enumeration<String> aliases = ks.aliases();

                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    clientCertPrivateKey = (PrivateKey) ks.getKey(alias, KEY_STORE_PASSWORD.toCharArray());

                    if (clientCertPrivateKey == null) {
                        continue;
                    }

                    Certificate[] certificateChain = ks.getCertificateChain(alias);
                    // The chain is copied into an X509Certificate array by casting each entry; a
                    // non-X.509 entry throws and lands in the catch.
                    certificatesChain = new X509Certificate[certificateChain.length];

                    for (int i = 0; i < certificatesChain.length; i++) {
                        certificatesChain[i] = (X509Certificate) certificateChain[i];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to WebViewClient's default handling, which cancels the load on a certificate
            // error.
            super.onReceivedSslError(view, handler, error);
        }


    }

    /**
     * Alternative client. A target=_blank link opens a new BaseWebViewActivity but returns false,
     * so this WebView loads it as well. Any other URL is loaded again by hand with an extra
     * Referer header, and true is returned so the WebView does not load it a second time.
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String target = uri.getQueryParameter("target");
            if (target!=null && "_blank".equals(target)) {
                Intent i = new Intent(BaseWebViewActivity.this,BaseWebViewActivity.class);
                i.putExtra("url",url);
                BaseWebViewActivity.this.startActivity(i);
                return false;
            }
            {
                //设置header
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "www.pay-referer.example");
                view.loadUrl(url, extraHeaders);
            }

            return true;
        }

    }
}
