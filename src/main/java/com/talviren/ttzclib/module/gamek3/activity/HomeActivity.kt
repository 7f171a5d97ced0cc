/*
 * Hosts the main screen: a bottom RadioGroup switches between fragments kept in one frame. The
 * last tab requires login, and the third tab opens a web activity instead of a fragment. Each tab
 * change disables all tabs for 300 ms through handler and enableRunnable, and onDestroy clears
 * that handler. At startup it picks tab 0, fetches messages for a logged-in user and, when the app
 * config allows, checks for an update. Messages with text appear one per page in a dialog whose
 * confirm button walks the pages using a shared PageChangeListener and closes the dialog on the
 * last page.
 */
package com.talviren.ttzclib.module.gamek3.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.ymex.webkit.Browser
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.ext.BrowserUtils
import com.talviren.commonlib.ext.DimenUtil
import com.talviren.commonlib.ext.DisplayUtils
import com.talviren.commonlib.ext.click
import com.talviren.commonlib.base.App
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.base.BaseFragment
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.weight.update.UpdateDialog
import com.talviren.ttzclib.R
import com.talviren.ttzclib.api.LinksApi
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.net.HttpObserver
import com.talviren.ttzclib.entity.UpdateInfo
import com.talviren.ttzclib.entity.gamek3.MessageRes
import com.talviren.ttzclib.entity.http.HttpRootResult
import com.talviren.ssczlib.session.UserSession
import com.talviren.ttzclib.module.gamek3.api.HomeService
import com.talviren.ttzclib.module.gamek3.banner.GameConfig
import com.talviren.ttzclib.module.gamek3.home.HomeFragment
import com.talviren.ttzclib.module.gamek3.home.MineFragment
import com.talviren.ttzclib.module.gamek3.home.TrendFragment
import com.talviren.ttzclib.module.gamepk.activity.NewWebKeFuActivity
import com.talviren.ssczlib.module.homepage.fragment.LotteryHistoryFragment
import com.talviren.ssczlib.module.usercenter.activity.LoginActivity
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_k3_home.*

/**
 * 大厅
 */
class HomeActivity : BaseActivity() {

    // Reassigned on each showMessageDialog call; the dialog's buttons read this field only when
    // clicked, so they act on the dialog built most recently.
    lateinit var dialog: Dialog
    private var currentFragment: BaseFragment? = null
    // Time of the last back press that showed the exit toast; starting at 0 means the first press
    // always shows it.
    private var lastBackPressTime: Long = 0
    private var isResumed: Boolean = false

    //如上一次点击小于300毫秒就拦截掉
    private val delayMillis: Long = 300 //防止用户按的太快
    // Nullable so onDestroy can drop it; after that, the safe call in the tab listener posts
    // nothing.
    private var handler: Handler? = Handler() // 管理是否可以按的的 handler

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_home)
        //底部tab切换
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                for (index in 0 until radioGroup.childCount) {
                    val radioButton = radioGroup.getChildAt(index) as RadioButton
                    if (radioButton.isChecked) {
                        // All tabs ignore taps until enableRunnable runs 300 ms later.
                        setTabsClickable(false)
                        handler?.postDelayed(enableRunnable, delayMillis)

                        // The last-index test runs before the index 2 test, so with exactly three
                        // tabs the third tab takes the login branch and shows TrendFragment.
                        if (index == radioGroup.childCount - 1) {
                            if (UserSession.isLoggedIn) {
                                showFragment(index)
                            } else {
                                // Not logged in: open login and, 100 ms later, check tab 0 again
                                // so the last tab does not stay selected.
                                LoginActivity.startActivity(this@HomeActivity)
                                radioGroup.postDelayed({
                                    selectTab(0)
                                }, 100)
                            }
                        } else if (index == 2) {
                            // Tab 2 opens a separate activity and shows no fragment here; the
                            // delayed selectTab(0) moves the selection back to the first tab.
                            NewWebKeFuActivity.start(this@HomeActivity)
                            radioGroup.postDelayed({
                                selectTab(0)
                            }, 100)
                        } else {
                            showFragment(index)
                        }
                        // Only the checked button gets the highlight colour; the loop resets every
                        // other button.
                        radioButton.setTextColor(DisplayUtils.getColor(this@HomeActivity, R.color.t_colorPrimary))
                    } else {
                        radioButton.setTextColor(DisplayUtils.getColor(this@HomeActivity, R.color.textPrimary))
                    }
                }
            }
        })
        //公告弹窗，有数据才弹窗
        if (UserSession.isLoggedIn) {
            fetchMessages()
        }
        // Checking tab 0 fires the listener above, which adds and shows HomeFragment.
        selectTab(0)
        if (App.instance.getConfig().updateEnabled) {
            checkForUpdate()
        }
        Browser.a(this)
    }

    //检测更新
    private fun checkForUpdate() {
        // The result is delivered on the main thread and dropped once the activity is destroyed;
        // errors go to UpdateErrorConsumer.
        ApiClient.instance
                .create(LinksApi::class.java)
                .getUpdateInfo()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Consumer<HttpRootResult<UpdateInfo>> {
                    override fun accept(result: HttpRootResult<UpdateInfo>) {
                        if (result.data == null)
                            return
                        val data = result.data
                        val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                        // Example: server versionCode 12, installed 10 and a non-empty download
                        // URL, so the URL is opened and the dialog shown; a server code of 10 or
                        // less does nothing.
                        if (data.versionCode > currentVersionCode
                                && data.android_download.isNotEmpty()) {
                            BrowserUtils.openUrl(this@HomeActivity, data.android_download)
                            // The flag is true when is_must is at or below the installed version
                            // code, e.g. is_must 10 with version 10 installed gives true.
                            val updateDialog = UpdateDialog(this@HomeActivity, data.is_must <= currentVersionCode)
                            updateDialog.setDownloadUrl(data.android_download)
                            updateDialog.setVersionName(data.versionName)
                            updateDialog.show()
                        }
                    }
                }, UpdateErrorConsumer)
    }

    // Posted by the tab listener through handler; makes every tab clickable again.
    private val enableRunnable = Runnable { setTabsClickable(true) }

    private fun setTabsClickable(clickable: Boolean) {
        for (index in 0 until radioGroup.childCount) {
            val radioButton = radioGroup.getChildAt(index) as RadioButton
            radioButton.isClickable = clickable
        }
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // A press more than 1500 ms after the last toast only warns and restarts the window; a
        // second press within 1500 ms ends the process.
        if (currentTimeMillis - lastBackPressTime > 1500) {
            ToastUtils.showShort("再按一次退出！")
            lastBackPressTime = currentTimeMillis
        } else {
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(0)
            System.gc()
        }
    }

    // Whenever an intent is delivered to the running instance, the first tab is selected again.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        selectTab(0)
    }

    // pos must be a valid child index, since getChildAt returns null otherwise and the non-null
    // cast throws; checking the button triggers the tab listener.
    fun selectTab(pos: Int) {
        val rb = radioGroup.getChildAt(pos) as RadioButton
        rb.isChecked = true
    }

    // Fragments are tagged by position and created once, then hidden and shown rather than
    // replaced, so each one keeps its state; any position of 3 or more maps to MineFragment.
    private fun showFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(position.toString())
        if (fragment == null) {
            fragment = when (position) {
                0 -> HomeFragment()
                1 -> LotteryHistoryFragment()
                2 -> TrendFragment()
                else -> MineFragment()
            }
            transaction.add(R.id.frameLayout, fragment, position.toString())
        }
        if (currentFragment != null) {
            currentFragment?.let { transaction.hide(it) }
        }
        transaction.show(fragment)
        // Every fragment created here must be a BaseFragment or this cast throws.
        currentFragment = fragment as BaseFragment?
        transaction.commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Messages are fetched again only on RESULT_OK with a request code equal to
        // GameConfig.loginRequestCode, and only while logged in.
        if (GameConfig.loginRequestCode == requestCode && resultCode == Activity.RESULT_OK) {
            if (UserSession.isLoggedIn) {
                fetchMessages()
            }
        }
    }

    private fun fetchMessages() {
        ApiClient.instance
                .create(HomeService::class.java)
                .getMessages()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : HttpObserver<ArrayList<MessageRes>>() {
                    override fun onSuccess(value: ArrayList<MessageRes>) {
                        if (value.isNotEmpty()){
                            // Entries with empty or null content are dropped; e.g. three messages
                            // with one blank give a two-page dialog that starts at 1/2.
                            val msgList = value.filter { !TextUtils.isEmpty(it.content) }
                            if (msgList.isNotEmpty()){
                                showMessageDialog(msgList)
                            }
                        }
                    }

                    // Only code 200 reaches onSuccess; responses with any other code are ignored
                    // here.
                    override fun onNext(value: HttpRootResult<ArrayList<MessageRes>>) {
                        if (value.code == 200) {
                            onSuccess(value.data)
                        }
                    }

                    override fun isLoginRequired(): Boolean = false
                })
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun showMessageDialog(msgs: List<MessageRes>) {

        // A fresh copy of msgs backs both the adapter and the page listener.
        val messages: ArrayList<MessageRes> = ArrayList()
        messages.clear()
        messages.addAll(msgs)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_msg, null)

        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        val confirmButton = view.findViewById<TextView>(R.id.btnConfirm)
        val pagesText = view.findViewById<TextView>(R.id.tvPages)
        val closeView = view.findViewById<ImageView>(R.id.ivClose)

        val adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return messages.size
            }

            // Each page is a plain TextView built on demand and made scrollable for long content;
            // destroyItem removes that same view, which isViewFromObject matches by identity.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val textView = TextView(this@HomeActivity)
                val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val message = messages[position]
                textView.text = message.content
                textView.layoutParams = layoutParams
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textView.setPadding( DimenUtil.dp(20),  DimenUtil.dp(10),  DimenUtil.dp(20),  DimenUtil.dp(10))

                container.addView(textView)
                // 设置TextView内容可滚动
                textView.movementMethod = ScrollingMovementMethod.getInstance()
                return textView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }

        viewPager.adapter = adapter
        // The listener records the selected page, and the confirm button reads it to choose
        // between going to the next page and dismissing.
        val pageChangeListener = PageChangeListener(pagesText, messages, confirmButton)
        viewPager.addOnPageChangeListener(pageChangeListener)

        confirmButton.click {
            // Example with three messages: on pages 0 and 1 it advances, and on page 2 it
            // dismisses.
            if (pageChangeListener.pageIndex < messages.size - 1) {
                // 如果还有下一页，则跳转到下一页
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                // 在最后一页时，关闭Dialog
                dialog.dismiss()
            }
        }

        closeView.click {
            dialog.dismiss()
        }

        // Assigned after the click handlers are set but before showing, so those handlers dismiss
        // this dialog.
        dialog =Dialog(this, R.style.CustomDialog)
        dialog.setContentView(view)
        pagesText.text = "1/${messages.size}"
        // A single page is also the last one, so the closing label is set at once.
        if (messages.size == 1) {
            confirmButton.text = "确定"
        }
        viewPager.currentItem = 0
        // Not shown while the activity is finishing.
        if (!dialog.isShowing && !isFinishing) {
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // 在这里释放创建的Handler
        handler?.removeCallbacksAndMessages(null)
        // The pending enableRunnable is removed above; callbacks queued with
        // radioGroup.postDelayed are not on this handler and are not affected.
        handler = null
    }


    companion object Launcher {

        /**
         * NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK removes the
         * existing task so the screen becomes its root.
         */
        fun start(context: Context) {
            val i = Intent(context, HomeActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(i)
        }
    }
}

/** Keeps the page counter, the shared page index and the confirm label in step with the pager. */
private class PageChangeListener(
        private val pagesText: TextView,
        private val messages: ArrayList<MessageRes>,
        private val confirmButton: TextView
) : ViewPager.SimpleOnPageChangeListener() {
    /** The page shown, read by the confirm button; it starts at page 0. */
    var pageIndex = 0

    @SuppressLint("SetTextI18n")
    override fun onPageSelected(position: Int) {
        // Example: with three messages, position 2 gives 3/3 and the closing label, while
        // positions 0 and 1 show the next-message label.
        pageIndex = position
        pagesText.text = "${position + 1}/${messages.size}"
        confirmButton.text = if (position == messages.size - 1) "确定" else "下一条"
    }
}

/** A failed update check is ignored. */
private object UpdateErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
