/*
 * Lets the user pick a server link by fetching the link list, pinging each host, showing the
 * results in a list and, once a choice is confirmed, saving that URL and restarting the app.
 * Control runs from onCreate through loadLinks to setLinks and then checkLines. The links list is
 * shared with the adapter. checkLines changes each Link's ping and error flags on an io thread,
 * then refreshes the adapter on the main thread. The adapter must be created before any load,
 * because setLinks and checkLines call it.
 */
package com.talviren.ttzclib.module.chessgames

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.google.gson.Gson
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.utils.ViewClickUtils
import com.talviren.commonlib.utils.ToastUtils
import com.talviren.commonlib.base.CommonLib
import com.talviren.commonlib.base.BaseActivity
import com.talviren.commonlib.utils.ActivityStack
import com.talviren.commonlib.utils.SharedPrefs
import com.talviren.commonlib.utils.StatusBarUtils
import com.talviren.commonlib.weight.recycler.OnItemClickListener
import com.talviren.commonlib.weight.recycler.RecyclerClickHelper
import com.talviren.commonlib.weight.dialog.TextDialog
import com.talviren.commonlib.weight.dialog.DialogClickListener
import com.talviren.ttzclib.R
import com.talviren.ttzclib.api.LinksApi
import com.talviren.ttzclib.net.ApiClient
import com.talviren.ttzclib.entity.http.DomainLinks
import com.talviren.ttzclib.entity.http.Link
import com.talviren.ttzclib.module.chessgames.netlink.NetLinkAdapter
import com.talviren.ttzclib.module.gamek3.activity.HomeActivity
import com.talviren.ttzclib.weight.radarview.RadarScanView
import com.talviren.ttzclib.weight.radarview.RandomTextView

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

class ChangeNetEnvActivity : BaseActivity() {
    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, ChangeNetEnvActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Single backing list shared with the adapter; setLinks refills it in place so the adapter
     * sees the new contents without being replaced.
     */
    private val links = ArrayList<Link>()
    private lateinit var adapter : NetLinkAdapter

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_net_env)
        StatusBarUtils.setStatusBarColor(this)
        StatusBarUtils.applyTopPadding(this, findViewById<LinearLayout>(R.id.llRoot))
        // Must precede loadLinks, since the lateinit adapter is used by setLinks and checkLines.
        setupRecyclerView()
        loadLinks()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rvLines).layoutManager = LinearLayoutManager(this)
        adapter = NetLinkAdapter(this, links)
        findViewById<RecyclerView>(R.id.rvLines).adapter = adapter
        RecyclerClickHelper.attach(findViewById(R.id.rvLines))
            .setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                    // The tapped position indexes links directly, so this relies on the adapter
                    // showing links in the same order.
                    val bean = links[position]
                    TextDialog.Builder(this@ChangeNetEnvActivity)
                        .setMessage("您确定切换到线路${bean.name}？切换将重启应用")
                        .setButtons("取消", "确定重启")
                        .setListener(object : DialogClickListener {
                            override fun onResult(dialog: TextDialog, cancel: Boolean) {
                                if (cancel) {
                                    dialog.dismiss()
                                } else {
                                    // The chosen URL is persisted before the activities are
                                    // finished and the process is killed below.
                                    SharedPrefs.setServerUrl(bean.url)
                                    ActivityStack.getInstance().finishAll(this@ChangeNetEnvActivity)
                                    // The restart runs 200 ms after finishAll; RxJava's delay
                                    // emits on its computation scheduler, so this block is not on
                                    // the main thread.
                                    Observable.just("")
                                        .delay(200, TimeUnit.MILLISECONDS)
                                        .subscribe {
                                            // The app has three launchers: the K3 lobby is restarted by name.
                                            val intent = Intent(this@ChangeNetEnvActivity, HomeActivity::class.java)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            startActivity(intent)
                                            Process.killProcess(Process.myPid())
                                            System.gc()
                                        }
                                }
                            }

                        }).build().show()
                }
            })
    }

    private fun loadLinks() {
        findViewById<TextView>(R.id.tvMessage).text = "正在查询线路..."
        // The request is tied to the DESTROY event and also registered with addDisposable, so
        // leaving the screen stops the callbacks.
        val linksRequest = ApiClient.create(LinksApi::class.java)
            .fetchLinks(CommonLib.MODEL.domainUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe({ result ->
                setLinks(result)
            }, { error ->
                ToastUtils.showShort(error.message)
                ViewClickUtils.visible(findViewById<TextView>(R.id.tvErrorMessage))
                findViewById<TextView>(R.id.tvErrorMessage).text = "查询线路失败"
                // On failure the list is built from the JSON kept in CommonLib.MODEL, and a null
                // parse result falls back to an empty DomainLinks.
                findViewById<TextView>(R.id.tvMessage).text = ""

                // 使用 MODEL 中保存的线路数据
                setLinks(Gson().fromJson(CommonLib.MODEL.domainJson, DomainLinks::class.java) ?: DomainLinks())

            }
            )
        addDisposable(linksRequest)
    }

    private fun setLinks(domainLinks:DomainLinks) {
        links.clear()
        // def entries are flagged so checkLines skips pinging them, leaving their ping and
        // isOnError as they came; they are listed before the line entries.
        domainLinks.def.forEach { it.isNeedPing = false }
        links.addAll(domainLinks.def)
        links.addAll(domainLinks.line)
        adapter.notifyDataSetChanged()
        checkLines()
    }

    @SuppressLint("SetTextI18n")
    private fun checkLines() {
        findViewById<TextView>(R.id.tvMessage).text = "正在检查线路"
        // Pings run one after another on the io thread, each blocking on a ping process. After
        // each link the whole adapter is redrawn on the main thread.
        val linksRequest = Observable.fromIterable(links)
            .doOnNext { link ->
                if (link.isNeedPing) {
                    // ping hosts
                    link.ping = pingHost(link.url)

                    // Any negative result marks the link as failed, for example -2 when the ping
                    // throws.
                    if (link.ping < 0) link.isOnError = true
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ link ->
                adapter.notifyDataSetChanged()
                // Also true for def links, which are never pinged, so RandomTextView may start
                // even if no host answered.
                if (!link.isOnError) {
                    findViewById<RandomTextView>(R.id.randomTextView).start()
                }
            }, {

                // An error ends the stream without the completion callback, so the radar is not
                // started and the status text stays on checking.
                adapter.notifyDataSetChanged()
            }, {
                findViewById<RadarScanView>(R.id.radarView).start()
                findViewById<TextView>(R.id.tvMessage).text = "检查完毕\n您可以选择毫秒数最低的线路进行切换，切换将重启应用"
            })
        addDisposable(linksRequest)
    }

    // ping 主机
    private fun pingHost(host: String): Int {
        try {
            val simpleHost = host.replace("http://", "").replace("https://", "").split(":")[0]

            // Sends one packet with a 10 second deadline; reading its output below blocks until
            // the process closes it.
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "10", simpleHost))

            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                val line = reader.lineSequence().find { it.contains("avg") }
                if (line != null) {
                    // On a summary like "rtt min/avg/max/mdev = 12.345/23.456/…", the search from
                    // index 20 skips the label slashes and finds the one after 12.345. The next
                    // "." then bounds "23", giving an average of 23 ms with the fraction dropped.
                    val indexOfSlash = line.indexOf("/", 20)
                    val indexOfDot = line.indexOf(".", indexOfSlash)

                    // A malformed line makes toInt or substring throw, which the catch turns into
                    // -2.
                    return line.substring(indexOfSlash + 1, indexOfDot).toInt()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -2
        }
        // -3 means no line containing "avg" came back, and -2 means a failed ping. Any negative
        // value marks the link as failed in checkLines.
        return -3
    }

    /**
     * Clears the previous scan display before fetching and pinging the links again.
     */
    override fun titleRightBtnClick(v: View) {
        findViewById<RandomTextView>(R.id.randomTextView).removeAllViews()
        findViewById<RadarScanView>(R.id.radarView).stop()
        loadLinks()
    }
}
