/*
 * Hosts a web game page behind a login check, plus a dialog for moving money into and out of the
 * game. Startup needs a logged-in session: otherwise the login screen is started, and only an OK
 * result with a live session goes on to inflate views. The game URL is then requested using the
 * "service" and "gameId" extras, and the returned page is loaded into the WebView. WebViewClient
 * callbacks share the hasError and pageLoading flags to switch between the loading image, the
 * error image and the draggable float button. Tapping that button opens the lazily built dialog,
 * whose OK button sends a charge or refund and adjusts the local balance.
 */
package com.talviren.ssczlib.module.game.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.talviren.commonlib.base.BaseActivity;
import com.talviren.commonlib.rx.RxSchedulers;
import com.talviren.commonlib.utils.ToastUtils;
import com.talviren.commonlib.weight.dragview.DragView;
import com.talviren.ssczlib.R;
import com.talviren.ssczlib.api.HomeApi;
import com.talviren.ssczlib.network.HttpResultObserver;
import com.talviren.ssczlib.network.RetrofitClient;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ssczlib.entity.QipaiLoginBean;
import com.talviren.commonlib.ext.DimenUtil;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;

public class QipaiWebActivity extends BaseActivity implements View.OnClickListener {



    WebView webView;
    /**
     * Set by a main-frame load error and cleared in onPageStarted; onPageFinished shows the float
     * button only while it is false.
     */
    boolean hasError = false;
    /**
     * True from onPageStarted until onPageFinished; it starts true, so an error arriving before
     * any page has started also shows the error image.
     */
    boolean pageLoading = true;



    /**
     * True for the charge tab, false for the refund tab; decides which request OK sends, which
     * empty-input toast appears and whether the balance is checked first.
     */
    boolean chargeMode = true;

    TextView nameView;
    RelativeLayout chargeLayout;

    ImageView closeButton;// x
    ImageView chargeTab ;// 充值
    ImageView refundTab ;// 退分
    ImageView exitButton ;// 离开游戏
    ImageView cancelButton ;// 取消
    ImageView okButton ;// 确定


    EditText amountInput ;// 输入
    TextView titleView;
    TextView unitView;
    ImageView  chip10;
    ImageView  chip50;
    ImageView  chip100;
    ImageView  chip200;
    ImageView  chip500;
    ImageView  chip1000;

    /**
     * Built on the first showPayDialog call and reused afterwards; the dialog's view fields stay
     * null until then.
     */
    Dialog dialog ;
    /**
     * Screen size in pixels, read in initViews and used to size the dialog window.
     */
    int screenHeight ;
    int screenWidth ;

    /**
     * Starts at 0, so the first back press is always more than 1500 ms later and only shows the
     * toast.
     */
    long lastBackPressTime = 0;

    ImageView loadingView ;
    ImageView errorView;

    ImageView floatView ;
    DragView dragView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("oncreate0-------------------------------");
        // No layout is set on this path. 9527 is the request code that onActivityResult checks
        // before building the views.
        if(UserSession.INSTANCE.isLoggedIn()){
            initViews();
            loadContent();
        }else{
            LoginActivity.startForResult(this,9527);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onactivityresult---------");
        // A non-OK result finishes this activity. An OK result with 9527 but still no session also
        // finishes it, and an OK result with any other request code does nothing.
        if(resultCode==RESULT_OK){
            if(9527 == requestCode){
                if(UserSession.INSTANCE.isLoggedIn())
                {
                    initViews();
                    loadContent();
                }else{
                    finish();
                }

            }
        }else{
            finish();
        }

    }


    /**
     * Both extras are read back from the intent later: "service" by the URL, charge and refund
     * requests, and "gameId" by the URL request only.
     */
    public static void start(Context context, String service,String gameId ) {
        Intent intent = new Intent(context, QipaiWebActivity.class);
        intent.putExtra("service",service);
        intent.putExtra("gameId",gameId);
        context.startActivity(intent);
    }



    /**
     * Sets the layout and binds the page-level views. It runs once a session is confirmed, and the
     * drag view's listener is what opens the pay dialog.
     */
    private void initViews() {
        setContentView(R.layout.s_activity_qipai_web);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();  //获取屏幕分辨率
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        webView = findViewById(R.id.wb_qipai);

        dragView = findViewById(R.id.dragview);
        floatView = findViewById(R.id.iv_float);
        loadingView = findViewById(R.id.iv_loading);
        errorView = findViewById(R.id.iv_error);
        errorView.setOnClickListener(this);

        dragView.setListener(() ->{
            showPayDialog();

        });


    }


    /**
     * On the first call it builds the dialog and shrinks its window by dp(70) in height and
     * dp(140) in width from the screen size. On later calls it reshows the existing dialog. In
     * charge mode selectChip(1) highlights the 10 chip but writes "10", so the input is cleared
     * right after and the 10 chip stays lit with an empty field.
     */
    private void showPayDialog() {


        if(dialog !=null){

            if(!dialog.isShowing()){
                dialog.show();

                if(chargeMode){
                    selectChip(1);
                }

                if(amountInput!=null){
                    amountInput.setText("");
                }

            }

        }else{

            createDialog();

            if(dialog !=null){
                dialog.show();
                Window window = dialog.getWindow();

                if (window != null) {

                    WindowManager.LayoutParams lp = window.getAttributes();

                    lp.height = screenHeight - DimenUtil.INSTANCE.dp(70);
                    lp.width = screenWidth - DimenUtil.INSTANCE.dp(140);
                    window.setAttributes(lp);
                }
            }


        }

    }



    /**
     * Resets the views to the loading state and configures the WebView before loading. The client
     * below moves between loading, error and float-button states.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadPage(String url){

            dragView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed content mode exists only from Lollipop, hence the version check and the
                // NewApi suppression.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webView.loadUrl(url);

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                      // Every navigation is loaded in this same WebView, and returning true stops
                      // the default handling.
                      view.loadUrl(url);
                      return true;

                }


                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {

                    System.out.println("onReceivedSslError--------");
                    // Cancelling the handler stops the load of a page whose certificate fails;
                    // only a log line records it.
                    handler.cancel();
                }

                // This overload also reports failed subresources; only a failed main page sets
                // hasError. The error image replaces the page only while a load is in progress.
                // After onPageFinished, an error only sets the flag until the next onPageStarted
                // clears it.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (!request.isForMainFrame()) return;
                    hasError=true;
                    if(pageLoading){
                        System.out.println("onReceivedError--------");

                        dragView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    System.out.println("onPageStarted--------");
                    // A new page load clears the previous error so its result can be judged on its
                    // own.
                    hasError=false;
                    pageLoading = true;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    System.out.println("onPageFinished--------");


                    pageLoading = false;

                    // After an error the error image stays up and the float button stays hidden.
                    if(!hasError){

                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        dragView.setVisibility(View.VISIBLE);


                        // Posting delays the adjustment until the now-visible drag view has been
                        // laid out, so getWidth returns its real width instead of 0.
                        dragView.post(() -> adjustDragView());
                    }
                }


                // 将悬浮按钮移到右上角，只露出部分
                private void adjustDragView() {
                    // A negative x in scrollTo shifts the content right. If the width is 300 px
                    // and dp(60) is 180, the content moves 120 right and 50 down, leaving 180 px
                    // showing. The same offsets, with the sign reversed, are stored as the drag
                    // start position.
                    dragView.scrollTo(DimenUtil.INSTANCE.dp(60) - dragView.getWidth(),-50);

                    dragView.setMStartX(dragView.getWidth() - DimenUtil.INSTANCE.dp(60));
                    dragView.setMStartY(50);
                }

            });


    }



    /**
     * Inflates the dialog layout, binds its views and routes every button and chip click to
     * onClick. No chip is selected here, so the first showing uses the layout's own state.
     */
    private void createDialog() {
        dialog = new Dialog(this,R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.s_qipai_dialog,null);

        nameView = view.findViewById(R.id.tv_qipai_name);

        titleView =  view.findViewById(R.id.tva);
        unitView =  view.findViewById(R.id.tvb);
        chargeLayout =  view.findViewById(R.id.rl_cz);


        closeButton =  view.findViewById(R.id.iv_x);
        chargeTab =  view.findViewById(R.id.iv_qipai_chongzhi);
        refundTab =  view.findViewById(R.id.iv_qipai_tuifen);
        exitButton =  view.findViewById(R.id.iv_qipai_exit);
        cancelButton =  view.findViewById(R.id.iv_qipai_cancel);
        okButton =  view.findViewById(R.id.iv_qipai_ok);


        amountInput =  view.findViewById(R.id.et_qipai);
        chip10 =  view. findViewById(R.id.iv10);
        chip50 =  view. findViewById(R.id.iv50);
        chip100 =  view. findViewById(R.id.iv100);
        chip200 =  view. findViewById(R.id.iv200);
        chip500 =  view. findViewById(R.id.iv500);
        chip1000 =  view. findViewById(R.id.iv1000);


        // Shows the session's username in the dialog header.
        nameView.setText(UserSession.INSTANCE.getUsername());
        chargeTab.setOnClickListener(this);
        refundTab.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        chip10.setOnClickListener(this);
        chip50.setOnClickListener(this);
        chip100.setOnClickListener(this);
        chip200.setOnClickListener(this);
        chip500.setOnClickListener(this);
        chip1000.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        dialog.setContentView(view);

    }


    /**
     * Also used as the retry path when the error image is tapped, which restarts from the URL
     * request.
     */
    private void loadContent(){

        requestGameUrl();

    }


    private void requestGameUrl(){
        // bindUntilEvent(DESTROY) disposes the request when the activity is destroyed, so no
        // callback touches views after that. A server error or a failed request shows the error
        // image, which can be tapped to retry.
        RetrofitClient.INSTANCE.createService(HomeApi.class)
                .enterPokerGame(getIntent().getStringExtra("service"),getIntent().getStringExtra("gameId"))
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose((bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new HttpResultObserver<QipaiLoginBean>(QipaiWebActivity.this,true) {
                    @Override
                    public void onData(QipaiLoginBean value) {
                        System.out.println("value.getUrl()---"+value.getUrl());

                        loadPage(value.getUrl());
                    }

                    @Override
                    public void onServerError(int code, String message) {
                        super.onServerError(code, message);


                        dragView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onRequestFailed(Throwable e) {
                        super.onRequestFailed(e);

                        dragView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                    }
                });

    }

    /**
     * Sends a transfer with direction "in". OK has already checked that amount parses as a float
     * and is within the balance. On success the local balance drops by the same amount and the
     * dialog closes. On failure the dialog stays open, and HttpResultObserver's own handlers deal
     * with the error.
     */
    private void recharge(String amount){
        RetrofitClient.INSTANCE.createService(HomeApi.class)
                .transferPokerMoney(getIntent().getStringExtra("service"),"in",Float.parseFloat(amount))
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose((bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new HttpResultObserver<Object>(QipaiWebActivity.this,true) {
                    @Override
                    public void onData(@Nullable Object data) {
                        ToastUtils.INSTANCE.showShort("充值成功");
                        try {
                            UserSession.INSTANCE.setBalance(UserSession.INSTANCE.getBalance()-Float.parseFloat(amount));

                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                        if(dialog !=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }

                });

    }

    /**
     * Sends a transfer with direction "out"; on success the local balance grows by the amount and
     * the dialog closes.
     */
    private void refund(String amount){
        RetrofitClient.INSTANCE.createService(HomeApi.class)
                .transferPokerMoney(getIntent().getStringExtra("service"),"out", Float.parseFloat(amount))
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose((bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new HttpResultObserver<Object>(QipaiWebActivity.this,true) {
                    @Override
                    public void onData(@Nullable Object data) {
                        ToastUtils.INSTANCE.showShort("退分成功");
                        try {
                            UserSession.INSTANCE.setBalance(UserSession.INSTANCE.getBalance()+Float.parseFloat(amount));

                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                        if(dialog !=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
    }




    @Override
    public void onClick(View v) {
        // Every click registered in createDialog and initViews arrives here and is matched by view
        // id.
        int id = v.getId();
        if (id == R.id.iv_qipai_chongzhi) {
                chargeMode = true;

                // Highlights the 10 chip, and then the input is cleared, leaving an empty field.
                selectChip(1);
                amountInput.setText("");

                chargeTab.setBackgroundResource(R.drawable.cchongzhi);
                refundTab.setBackgroundResource(R.drawable.ascore);

                chargeLayout.setVisibility(View.VISIBLE);
                titleView.setText("充值金额");
                unitView.setText("元");
                amountInput.setHint("输入金额");

        } else if (id == R.id.iv_qipai_tuifen) {
                // The chip highlight is left as it was, but the chip row is hidden in refund mode.
                chargeMode = false;

                amountInput.setText("");

                chargeTab.setBackgroundResource(R.drawable.achongzhi);
                refundTab.setBackgroundResource(R.drawable.cscore);

                chargeLayout.setVisibility(View.GONE);
                titleView.setText("退分点数");
                unitView.setText("点");
                amountInput.setHint("输入退分点");


        } else if (id == R.id.iv_qipai_exit) {

                // Closes the dialog before the activity finishes.
                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                webView.loadUrl("");

                finish();

        } else if (id == R.id.iv_qipai_cancel) {
                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }
        } else if (id == R.id.iv_qipai_ok) {

                // With a balance of 10, "12.5" in charge mode gets "余额不足". With a balance of 20 it
                // calls recharge("12.5"). In refund mode it always calls refund.
                String amount = amountInput.getText().toString().trim();
                if("".equals(amount)){
                   if(chargeMode){
                       ToastUtils.INSTANCE.showShort("金额不能为空");
                   }else {
                       ToastUtils.INSTANCE.showShort("分数不能为空");
                   }
                }else {
                    // An amount that is not a number, such as ".", only gets a toast.
                    try {
                        Float.parseFloat(amount);
                    }catch (NumberFormatException e){
                        ToastUtils.INSTANCE.showShort("输入异常");
                        return;
                    }
                    if(chargeMode){
                        // Only charge mode checks the local balance before sending. Refund sends
                        // any numeric amount.
                        if(UserSession.INSTANCE.getBalance()<Float.parseFloat(amount)){
                            ToastUtils.INSTANCE.showShort("余额不足");
                        }else {

                            recharge(amount);
                        }
                    }else {

                        refund(amount);
                    }
                }

        } else if (id == R.id.iv_x) {

                if(dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }

        } else if (id == R.id.iv10) {
                // Chips map to indexes 1 to 6 for 10, 50, 100, 200, 500 and 1000, in the order
                // selectChip expects.
                selectChip(1);
        } else if (id == R.id.iv50) {
                selectChip(2);
        } else if (id == R.id.iv100) {
                selectChip(3);
        } else if (id == R.id.iv200) {
                selectChip(4);
        } else if (id == R.id.iv500) {
                selectChip(5);
        } else if (id == R.id.iv1000) {
                selectChip(6);
        } else if (id == R.id.iv_error) {
                loadContent();
        }
    }


    /**
     * Gives the chosen chip its "c" drawable and every other chip its "a" drawable, then writes
     * the chip's value into the input. Any num outside 1 to 6 changes nothing. It needs the dialog
     * views, so it must run after createDialog.
     */
    @SuppressLint("SetTextI18n")
    private void selectChip(int num){


        if(num == 1){
            chip10.setBackgroundResource(R.drawable.c10);
            chip50.setBackgroundResource(R.drawable.a50);
            chip100.setBackgroundResource(R.drawable.a100);
            chip200.setBackgroundResource(R.drawable.a200);
            chip500.setBackgroundResource(R.drawable.a500);
            chip1000.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("10");
        }else if(num == 2){
            chip10.setBackgroundResource(R.drawable.a10);
            chip50.setBackgroundResource(R.drawable.c50);
            chip100.setBackgroundResource(R.drawable.a100);
            chip200.setBackgroundResource(R.drawable.a200);
            chip500.setBackgroundResource(R.drawable.a500);
            chip1000.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("50");
        }else if(num == 3){
            chip10.setBackgroundResource(R.drawable.a10);
            chip50.setBackgroundResource(R.drawable.a50);
            chip100.setBackgroundResource(R.drawable.c100);
            chip200.setBackgroundResource(R.drawable.a200);
            chip500.setBackgroundResource(R.drawable.a500);
            chip1000.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("100");
        }else if(num == 4){
            chip10.setBackgroundResource(R.drawable.a10);
            chip50.setBackgroundResource(R.drawable.a50);
            chip100.setBackgroundResource(R.drawable.a100);
            chip200.setBackgroundResource(R.drawable.c200);
            chip500.setBackgroundResource(R.drawable.a500);
            chip1000.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("200");
        }else if(num == 5){
            chip10.setBackgroundResource(R.drawable.a10);
            chip50.setBackgroundResource(R.drawable.a50);
            chip100.setBackgroundResource(R.drawable.a100);
            chip200.setBackgroundResource(R.drawable.a200);
            chip500.setBackgroundResource(R.drawable.c500);
            chip1000.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("500");
        }else if(num == 6){
            chip10.setBackgroundResource(R.drawable.a10);
            chip50.setBackgroundResource(R.drawable.a50);
            chip100.setBackgroundResource(R.drawable.a100);
            chip200.setBackgroundResource(R.drawable.a200);
            chip500.setBackgroundResource(R.drawable.a500);
            chip1000.setBackgroundResource(R.drawable.c1000);
            amountInput.setText("1000");
        }

    }

    @Override
    public void onBackPressed() {

        long currentBackPressTime = System.currentTimeMillis();

        // A press at 10000 ms, coming more than 1500 ms after the last stored press, only shows
        // the toast and stores 10000. A second press at 11000 ms (1000 ms later) leaves. A press
        // at 12000 ms instead (2000 ms later) shows the toast again.
        if (currentBackPressTime - lastBackPressTime > 1500) {
            ToastUtils.INSTANCE.showShort("再按一次退出！");
            lastBackPressTime = currentBackPressTime;
        } else {

            webView.loadUrl("");
            super.onBackPressed();
        }
    }
}
