/*
 * Shows a loading dialog, then loads a fixed protocol page, run through ServerSetting.url, in a
 * WebView. The dialog closes when a page finishes loading or when the activity is destroyed, and
 * cancelling the dialog closes the activity. The only other control, the navigation bar's back
 * button, also just finishes.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.ServerSetting;
import com.solritro.citroen.widget.ProgressDialogUtils;

/**
 * 协议页面
 *
 */
public class ProtocolActivity extends Activity{

    public ImageButton ibtnBack;
    public TextView tvNavigateName;
    public WebView wv_protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before the layout is set. Cancelling it, for example with the back
        // key, finishes the activity.
        ProgressDialogUtils.showProgressDialog(this,getString(R.string.dialog_title_loading),
        		new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
        setContentView(R.layout.view_protocol);
        setupView();
    }

    private void setupView(){
        ibtnBack = (ImageButton)findViewById(R.id.btn_navibar_left);
        ibtnBack.setOnClickListener(btnClickListener);

        tvNavigateName = (TextView)findViewById(R.id.txt_navibar_title);
        tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_protocol));

        wv_protocol = (WebView)findViewById(R.id.wv_protocol);
        wv_protocol.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The dialog is closed when the page finishes loading; until then it covers the
                // screen.
                ProgressDialogUtils.dismissProgressDialog();
            }
        });

        // The fixed address passes through ServerSetting.url before it is loaded.
        String url = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/protocol");
        wv_protocol.loadUrl(url);
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            int tag = v.getId();
            switch (tag) {
                case R.id.btn_navibar_left: {
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing again here keeps the dialog from outliving the activity if the page never
        // finished.
        ProgressDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

}
