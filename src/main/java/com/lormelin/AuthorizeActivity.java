/*
 * Runs the Weibo OAuth2 authorize flow inside a WebView. onCreate builds the authorize URL with
 * client_id, response_type=token, redirect_uri and display=mobile, then loads it.
 * WeiboWebViewClient inspects each page as it starts; a URL beginning with REDIRECT_URL goes to
 * handleRedirectUrl, which parses it, stores the token and expiry through Config when no error is
 * present, and finishes in every case. SSL errors cancel the load, and the back button or a key on
 * the spinner closes the screen. AuthDialogListener handles Weibo auth callbacks: it stores the
 * token the same way and then starts the Intent passed in the "intent" extra.
 */
package com.lormelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelin.util.Config;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;

public class AuthorizeActivity extends Activity {
    private static final int GET_LIST_DATA = 0;
    private static final int REFRESH_LIST_FOR_IMAGE = 1;
    private static final int GET_LIST_IMAGE = 2;
    private static final int REFRESH_EVALUE = 3;

    private ProgressDialog mSpinner;

    private Button mBack;

    private TextView mPictureNumber;

    private WebView mAuthorizeWeb;

    private Weibo mWeibo;

    private Typeface mFace;

    /**
     * Sent as client_id; REDIRECT_URL is sent as redirect_uri and is also the prefix onPageStarted
     * matches to catch the result.
     */
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sample-auto.example/app.php";
    public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFace = Typeface.createFromAsset(getAssets(), "fonts/fzzyjt.ttf");
        setContentView(R.layout.authorize);
        mBack = (Button) findViewById(R.id.back);
        mPictureNumber = (TextView) findViewById(R.id.picture_number);
        mAuthorizeWeb = (WebView) findViewById(R.id.authorize_web);
        mBack.setTypeface(mFace);
        mPictureNumber.setTypeface(mFace);
        mBack.setOnClickListener(mOnClickListener);
        WeiboParameters parameters = new WeiboParameters();
        parameters.add("client_id", CONSUMER_KEY);
        // The token response type asks the server to put access_token and expires_in straight into
        // the redirect URL, so no code-for-token exchange follows.
        parameters.add("response_type", "token");
        parameters.add("redirect_uri", REDIRECT_URL);
        parameters.add("display", "mobile");
        // encodeUrl turns the parameters into a query string that goes after the "?".
        String url = URL_OAUTH2_ACCESS_AUTHORIZE + "?"
                + Utility.encodeUrl(parameters);
        mAuthorizeWeb.setVerticalScrollBarEnabled(false);
        mAuthorizeWeb.setHorizontalScrollBarEnabled(false);
        mAuthorizeWeb.getSettings().setJavaScriptEnabled(true);
        // The client must be set before loadUrl so that the first redirect is already seen by
        // onPageStarted.
        mAuthorizeWeb.setWebViewClient(new WeiboWebViewClient());
        mAuthorizeWeb.loadUrl(url);
        // The spinner is built on the application context; onPageFinished dismisses it only if it
        // is showing.
        mSpinner = new ProgressDialog(getApplicationContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // onKey fires on both key down and key up, so onBack may run more than once;
                // onBack swallows any exception from its cleanup.
                onBack();
                return false;
            }

        });
    }

    private void getMonthlyToic() {

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            default:
                break;

            }
        }
    };

    protected void toCommentWeibo() {

        Intent intent = new Intent(this, WeiboCommentActivity.class);
        startActivity(intent);
    }

    protected void toRepostWeibo() {
        Intent intent = new Intent(this, WeiboRepostActivity.class);
        startActivity(intent);
    }

    public AuthorizeActivity() {

    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GET_LIST_DATA:
            }
        };
    };

    /**
     * Dismisses the spinner, then stops and destroys the WebView; any exception in that cleanup is
     * swallowed so that finish still runs.
     */
    protected void onBack() {
        try {
            mSpinner.dismiss();
            if (mAuthorizeWeb != null) {
                mAuthorizeWeb.stopLoading();
                mAuthorizeWeb.destroy();
            }
        } catch (Exception e) {
        }
        finish();
    }

    private class WeiboWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Deferring to the superclass lets the WebView load each link itself, so every
            // navigation reaches onPageStarted.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // This is a prefix match, so the redirect URL with its appended parameters still
            // counts as the redirect.
            if (url.startsWith(REDIRECT_URL)) {

                // the redirect carries the access token, so it is not logged
                handleRedirectUrl(view, url);
                // Loading stops after the parameters are read, so the redirect page itself is
                // never shown.
                view.stopLoading();
            } else {
                // Every other URL is logged under the "imotor" tag before the load goes on.
                Log.e("imotor", url.toString());
                super.onPageStarted(view, url, favicon);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mSpinner.isShowing()) {
                mSpinner.dismiss();
            }

            // The WebView is made visible after each page finishes, whether or not a spinner was
            // showing.
            mAuthorizeWeb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Cancelling abandons the load on any certificate error instead of going on to the
            // page.
            handler.cancel();
        }

    }

    /**
     * Every branch ends in finish; only the branch with no error and no error_code stores a token.
     */
    private void handleRedirectUrl(WebView view, String url) {

        Bundle values = Utility.parseUrl(url);

        String error = values.getString("error");
        String error_code = values.getString("error_code");

        // Success requires both error and error_code to be absent from the parsed parameters.
        if (error == null && error_code == null) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // expires_in is passed on as received, as a string, with the token.
            Config.setAccessToken(getApplicationContext(),
                    new Oauth2AccessToken(token, expires_in));
            finish();
        } else if ("access_denied".equals(error)) {
            // 用户或授权服务器拒绝授予数据访问权限
            finish();
        } else {
            // Both outcomes of this check are the same, so any error other than access_denied
            // simply closes the screen.
            if (error_code == null) {
                finish();
            } else {
                finish();
            }
        }

    }

    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            Config.setAccessToken(getApplicationContext(),
                    new Oauth2AccessToken(token, expires_in));
            // The next screen comes from a Parcelable "intent" extra that the caller of this
            // activity must supply.
            startActivity((Intent) getIntent().getParcelableExtra("intent"));
        }

        @Override
        public void onError(WeiboDialogError e) {
            // The three failure callbacks store nothing and only show a long toast, the first and
            // last including the error's message.
            Toast.makeText(getApplicationContext(),
                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(
                    getApplicationContext(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
