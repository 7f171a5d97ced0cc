/*
 * Shows a game's web page for the id passed in the "id" intent extra, first sending the user to
 * login when no session exists. The page URL is fetched from the server and loaded into a WebView,
 * whose client switches between a loading image, an error image and a draggable floating view
 * through the shared errorOccurred and pageLoading flags. The floating view's listener opens a
 * dialog that toggles between recharge and withdraw modes. In that dialog, preset buttons fill the
 * amount field and OK sends an upCoin or downCoin request, adjusting the session balance locally
 * on success. initViews must run before reload, because the fetch and page callbacks touch the
 * views it finds.
 */
package com.talviren.ttzclib.module.gamepk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.talviren.ttzclib.R;
import com.talviren.ssczlib.session.UserSession;
import com.talviren.ttzclib.module.gamek3.api.GameService;
import com.talviren.ttzclib.module.gamepk.api.QipaiService;
import com.talviren.commonlib.ext.DimenUtil;
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity;
import com.talviren.ttzclib.net.ApiClient;
import com.talviren.ttzclib.net.HttpObserver;

public class QipaiWebActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    DragView dragView;
    ImageView errorView;
    ImageView floatView;
    ImageView loadingView;

    /**
     * Set by a main-frame load error and reset in onPageStarted; onPageFinished reads it to choose
     * between the floating view and the error image.
     */
    boolean errorOccurred = false;
    /**
     * True from onPageStarted until onPageFinished, and the error image is only shown for errors
     * arriving in that window. It starts true, so an error before the first onPageStarted also
     * shows the image.
     */
    boolean pageLoading = true;
    /**
     * Screen size in pixels, read in initViews and used to size the dialog the first time it is
     * shown.
     */
    int screenHeight;
    int screenWidth;

    // 充值dialog
    TextView nameText, labelText, unitText;
    RelativeLayout rechargeLayout;
    ImageView rechargeBtn, refundBtn, exitBtn, cancelBtn, okBtn, closeBtn;
    ImageView amount10Btn, amount50Btn, amount100Btn, amount200Btn, amount500Btn, amount1000Btn;
    EditText amountInput;


    /**
     * Chooses which request OK sends: true sends upCoin, false sends downCoin; the two mode
     * buttons flip it.
     */
    boolean isRecharge = true; // 充值或退分
    /**
     * Created lazily on the first showRechargeDialog and reused afterwards; the dialog's view
     * fields above stay null until then.
     */
    Dialog dialog;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("oncreate0-------------------------------");
        // Without a session the views are not created here; they are created only after the login
        // screen returns a logged-in result under request code 9527.
        if(UserSession.INSTANCE.isLoggedIn()){
            initViews();
            reload();
        }else{
            LoginActivity.startForResult(this, 9527);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onactivityresult---------");
        // Any result other than RESULT_OK, whatever the request code, closes this
        // screen. An OK result from 9527 with still no login closes it too.
        if(resultCode == RESULT_OK){
            if(9527 == requestCode){
                if(UserSession.INSTANCE.isLoggedIn()){
                    initViews();
                    reload();
                }else{
                    finish();
                }
            }
        }else{
            finish();
        }
    }

    /**
     * Sets the layout and finds the views; every other method that touches webView, dragView,
     * errorView or loadingView depends on this having run.
     */
    private void initViews(){
        setContentView(R.layout.activity_qipai_web);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        webView = findViewById(R.id.wb_qipai);
        dragView = findViewById(R.id.dragview);
        floatView = findViewById(R.id.iv_float);
        loadingView = findViewById(R.id.iv_loading);
        errorView = findViewById(R.id.iv_error);
        errorView.setOnClickListener(this);

        // The recharge dialog opens from DragView's listener callback.
        dragView.setListener(() -> this.showRechargeDialog());
    }

    /**
     * A reused dialog is shown again without resizing; only the first show sets the window size.
     */
    private void showRechargeDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
                // In recharge mode the first preset is highlighted and 10 is written, then the
                // next line empties the field, so the reopened dialog shows the highlight with a
                // blank input.
                if(isRecharge) {
                    selectAmount(1);
                }
                if(amountInput != null)
                    amountInput.setText("");
            }
        } else {
            createDialog();
            if (dialog != null) {
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Window size is the screen minus 70dp in height and 140dp in width: on a
                    // 2340×1080 screen at density 3 that is 1080−210 = 870 high and 2340−420 =
                    // 1920 wide, applied after show.
                    layoutParams.height = screenHeight - DimenUtil.INSTANCE.dp(70);
                    layoutParams.width = screenWidth - DimenUtil.INSTANCE.dp(140);
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadWebPage(String path){
        // Each load starts with only the loading image visible; the WebViewClient callbacks below
        // decide what replaces it.
        dragView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From API 21, compatibility mode lets an HTTPS page load some HTTP resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.loadUrl(path);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated URL in this same WebView and returns true, so links stay
                // inside the page instead of opening another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                System.out.println("onReceivedSslError--------");
                // Cancelling refuses the resource for every certificate error; the view flags are
                // not changed here.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page counts: a failed image or script leaves the page as it is.
                if (!request.isForMainFrame()) return;
                // The flag stays set after loading stops, so onPageFinished will not reveal the
                // floating view for this load.
                errorOccurred = true;
                if(pageLoading){
                    // 加载失败
                    System.out.println("onReceivedError--------");
                    dragView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("onPageStarted--------");
                // A new navigation clears the previous error and reopens the loading window, so a
                // later successful load can show the floating view again.
                errorOccurred = false;
                pageLoading = true;
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("onPageFinished--------");
                pageLoading = false;
                // A main-page error during this load keeps the error view up even though loading
                // finished.
                if(!errorOccurred){
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    dragView.setVisibility(View.VISIBLE);
                    // Posting defers positioning to a later message on the view's queue, giving
                    // the newly visible view a chance to be measured before getWidth is read.
                    dragView.post(() -> {
                       positionDragView();
                    });
                }
            }

            private void positionDragView(){
                // Shifts the content so only its first 60dp stays inside the view's bounds: with
                // width 300px and 60dp = 180px, scrollTo(-120, -50) moves it 120px right and 50px
                // down, and the same 120 and 50 go to the start setters.
                dragView.scrollTo(DimenUtil.INSTANCE.dp(60) - dragView.getWidth(), -50);
                dragView.setMStartX(dragView.getWidth() - DimenUtil.INSTANCE.dp(60));
                dragView.setMStartY(50.0F);
            }
        });
    }


    private void createDialog() {
        // Builds the dialog once, from the CustomDialog style and the qipai_dialog layout; every
        // button routes its clicks to this activity's onClick, which relies on the fields found
        // here.
        dialog = new Dialog(this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.qipai_dialog, null);
        nameText = (TextView) view.findViewById(R.id.tv_qipai_name);
        labelText = (TextView) view.findViewById(R.id.tva);
        unitText = (TextView) view.findViewById(R.id.tvb);
        rechargeLayout = (RelativeLayout) view.findViewById(R.id.rl_cz);
        closeBtn = (ImageView) view.findViewById(R.id.iv_x);
        rechargeBtn = (ImageView) view.findViewById(R.id.iv_qipai_chongzhi);
        refundBtn = (ImageView) view.findViewById(R.id.iv_qipai_tuifen);
        exitBtn = (ImageView) view.findViewById(R.id.iv_qipai_exit);
        cancelBtn = (ImageView) view.findViewById(R.id.iv_qipai_cancel);
        okBtn = (ImageView) view.findViewById(R.id.iv_qipai_ok);
        amountInput = (EditText) view.findViewById(R.id.et_qipai);
        amount10Btn = (ImageView) view.findViewById(R.id.iv10);
        amount50Btn = (ImageView) view.findViewById(R.id.iv50);
        amount100Btn = (ImageView) view.findViewById(R.id.iv100);
        amount200Btn = (ImageView) view.findViewById(R.id.iv200);
        amount500Btn = (ImageView) view.findViewById(R.id.iv500);
        amount1000Btn = (ImageView) view.findViewById(R.id.iv1000);
        // The username is filled in only here, so a reused dialog keeps the name from when it was
        // created.
        nameText.setText(UserSession.INSTANCE.getUsername());

        rechargeBtn.setOnClickListener(this);
        refundBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        amount10Btn.setOnClickListener(this);
        amount50Btn.setOnClickListener(this);
        amount100Btn.setOnClickListener(this);
        amount200Btn.setOnClickListener(this);
        amount500Btn.setOnClickListener(this);
        amount1000Btn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        dialog.setContentView(view);
    }

    private void reload(){
        fetchGameUrl();
    }

    /**
     * Requests the page URL for the intent's id on an IO thread and handles the result on the main
     * thread; bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed.
     */
    private void fetchGameUrl(){
        // 获取链接
        ApiClient.Companion.create(QipaiService.class)
                .getGameUrl(getIntent().getStringExtra("id"))
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new HttpObserver<String>(this, true){
                    @Override
                    public void onSuccess(String url) {
                        // The response data is the page URL as a String.
                        loadPage(url);
                    }

                    public void loadPage(String url){
                        loadWebPage(url);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Both error overloads end in the same state, with the error image shown
                        // and the loading and floating views hidden; tapping the error image then
                        // calls reload.
                        super.onError(code, message);
                        dragView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dragView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The amount is sent as typed after the trim in onClick; it is not checked as a number before
     * the request.
     */
    private void recharge(final String amount){
        ApiClient.Companion.create(GameService.class).upCoin(getIntent().getStringExtra("id"), amount)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new HttpObserver<String>(this, true){
                    @Override
                    public void onSuccess(String data) {
                        onRechargeSuccess(data);
                    }

                    public void onRechargeSuccess(String data){
                        ToastUtils.INSTANCE.showShort("充值成功");
                        try {
                            // Success lowers the cached session balance by the amount: balance 500
                            // and amount "100" give 400. A non-integer such as "12.5" throws
                            // NumberFormatException, which is printed and leaves the balance
                            // unchanged, while the toast and the dismiss still happen.
                            UserSession.INSTANCE.setBalance(UserSession.INSTANCE.getBalance() - Integer.parseInt(amount));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void withdraw(final String amount){
        ApiClient.Companion.create(GameService.class).downCoin(getIntent().getStringExtra("id"), amount)
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new HttpObserver<String>(this, true){
                    @Override
                    public void onSuccess(String data) {
                        onWithdrawSuccess(data);
                    }

                    public void onWithdrawSuccess(String data){
                        ToastUtils.INSTANCE.showShort("退分成功");
                        try {
                            // Mirrors recharge but adds the amount: balance 400 and amount "50"
                            // give 450, and a non-integer again leaves the balance as it was.
                            UserSession.INSTANCE.setBalance(UserSession.INSTANCE.getBalance() + Integer.parseInt(amount));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_qipai_chongzhi) {
            // Switching to recharge mode highlights the 10 preset through selectAmount(1), but the
            // next line clears the text it wrote, so the field starts blank.
            isRecharge = true;
            selectAmount(1);
            amountInput.setText("");
            rechargeBtn.setBackgroundResource(R.drawable.cchongzhi);
            refundBtn.setBackgroundResource(R.drawable.ascore);
            rechargeLayout.setVisibility(View.VISIBLE);
            labelText.setText("充值金额");
            unitText.setText("元");
            amountInput.setHint("输入金额");
        } else if (id == R.id.iv_qipai_tuifen) {
            // Withdraw mode hides the preset layout, so only typed points are sent.
            isRecharge = false;
            amountInput.setText("");
            rechargeBtn.setBackgroundResource(R.drawable.achongzhi);
            refundBtn.setBackgroundResource(R.drawable.cscore);
            rechargeLayout.setVisibility(View.GONE);
            labelText.setText("退分点数");
            unitText.setText("点");
            amountInput.setHint("输入退分点");
        } else if (id == R.id.iv_qipai_exit) {
            webView.loadUrl("");
            // dialog is non-null here because this button exists only inside the dialog's layout.
            dialog.dismiss();
            finish();
        } else if (id == R.id.iv_qipai_cancel) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == R.id.iv_qipai_ok) {
            // Only a field that is empty after trimming is rejected, with a message per mode; any
            // other text goes to the request unchanged.
            String amount = amountInput.getText().toString().trim();
            if (!"".equals(amount)) {
                if (isRecharge)
                    recharge(amount);  //充值
                else
                    withdraw(amount);//退分
            } else {
                if (isRecharge)
                    ToastUtils.INSTANCE.showShort("金额不能为空");
                else
                    ToastUtils.INSTANCE.showShort("分数不能为空");
            }
        } else if (id == R.id.iv_x) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == R.id.iv10) {
            selectAmount(1);
        } else if (id == R.id.iv50) {
            selectAmount(2);
        } else if (id == R.id.iv100) {
            selectAmount(3);
        } else if (id == R.id.iv200) {
            selectAmount(4);
        } else if (id == R.id.iv500) {
            selectAmount(5);
        } else if (id == R.id.iv1000) {
            selectAmount(6);
        } else if(id == R.id.iv_error){
            // The error image retries the whole flow from fetching the URL, not just reloading the
            // WebView.
            reload();
        }
    }

    @SuppressLint("SetTextI18n")
    private void selectAmount(int n) {
        if (n == 1) {
            amount10Btn.setBackgroundResource(R.drawable.c10);
            amount50Btn.setBackgroundResource(R.drawable.a50);
            amount100Btn.setBackgroundResource(R.drawable.a100);
            amount200Btn.setBackgroundResource(R.drawable.a200);
            amount500Btn.setBackgroundResource(R.drawable.a500);
            amount1000Btn.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("10");
        } else if (n == 2) {
            amount10Btn.setBackgroundResource(R.drawable.a10);
            amount50Btn.setBackgroundResource(R.drawable.c50);
            amount100Btn.setBackgroundResource(R.drawable.a100);
            amount200Btn.setBackgroundResource(R.drawable.a200);
            amount500Btn.setBackgroundResource(R.drawable.a500);
            amount1000Btn.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("50");
        } else if (n == 3) {
            amount10Btn.setBackgroundResource(R.drawable.a10);
            amount50Btn.setBackgroundResource(R.drawable.a50);
            amount100Btn.setBackgroundResource(R.drawable.c100);
            amount200Btn.setBackgroundResource(R.drawable.a200);
            amount500Btn.setBackgroundResource(R.drawable.a500);
            amount1000Btn.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("100");
        } else if (n == 4) {
            amount10Btn.setBackgroundResource(R.drawable.a10);
            amount50Btn.setBackgroundResource(R.drawable.a50);
            amount100Btn.setBackgroundResource(R.drawable.a100);
            amount200Btn.setBackgroundResource(R.drawable.c200);
            amount500Btn.setBackgroundResource(R.drawable.a500);
            amount1000Btn.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("200");
        } else if (n == 5) {
            amount10Btn.setBackgroundResource(R.drawable.a10);
            amount50Btn.setBackgroundResource(R.drawable.a50);
            amount100Btn.setBackgroundResource(R.drawable.a100);
            amount200Btn.setBackgroundResource(R.drawable.a200);
            amount500Btn.setBackgroundResource(R.drawable.c500);
            amount1000Btn.setBackgroundResource(R.drawable.a1000);
            amountInput.setText("500");
        } else if (n == 6) {
            amount10Btn.setBackgroundResource(R.drawable.a10);
            amount50Btn.setBackgroundResource(R.drawable.a50);
            amount100Btn.setBackgroundResource(R.drawable.a100);
            amount200Btn.setBackgroundResource(R.drawable.a200);
            amount500Btn.setBackgroundResource(R.drawable.a500);
            amount1000Btn.setBackgroundResource(R.drawable.c1000);
            amountInput.setText("1000");
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1500 ms exit: a press at 10000 ms shows the hint, and one at 11200 ms
        // (1200 ms later) exits. A press at 11600 ms (1600 ms later) instead shows the hint again
        // and restarts the window.
        long newBackTime = System.currentTimeMillis();
        if (newBackTime - lastBackTime > 1500) {
            ToastUtils.INSTANCE.showShort("再按一次退出！");
            lastBackTime = newBackTime;
        } else {
            webView.loadUrl("");
            super.onBackPressed();
        }
    }
}
