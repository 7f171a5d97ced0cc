/*
 * Lists the games of the LotteryGameBean passed in the gameBean extra, in a three-column grid. A
 * tap launches QipaiWebActivity for result with the game id. When that activity returns under this
 * screen's request code, whatever its result code, a logout request is sent, and its response and
 * error are both ignored. Launcher.start is the entry point that supplies the extra.
 */
package com.talviren.ttzclib.module.gamek3.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import com.trello.rxlifecycle2.android.ActivityEvent
import com.talviren.commonlib.rx.RxSchedulers
import com.talviren.commonlib.ext.click
import com.talviren.commonlib.base.BaseActivity
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.DataBean
import com.talviren.ttzclib.entity.gamek3.LotteryGameBean
import com.talviren.ttzclib.module.gamek3.adapter.LotteryGameAdapter
import com.talviren.ttzclib.module.gamek3.banner.GameConfig
import com.talviren.ttzclib.module.gamepk.activity.QipaiWebActivity
import com.talviren.ttzclib.module.gamepk.api.QipaiService
import com.talviren.ttzclib.net.ApiClient
import okhttp3.ResponseBody
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_k3_game_list.*

class LotteryGameListActivity : BaseActivity() {

    // Read once in onCreate; after the cast it is never null.
    private var gameBean: LotteryGameBean? = null
    lateinit var adapter: LotteryGameAdapter
    private val requestCode = 10000
    // Copy of the bean's data, handed to the adapter.
    private val dataList = ArrayList<DataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_k3_game_list)
        //退出
        btnBack.click {
            finish()
        }
        // The extra must be present: a missing extra makes this non-null cast throw, so the let
        // block below always runs.
        gameBean = intent.getParcelableExtra<Parcelable>("gameBean") as LotteryGameBean
        gameBean?.let { bean ->
            dataList.clear()
            dataList.addAll(bean.data)
            tvTitle.text = bean.title
            // 使用GridLayoutManager，每行显示3个
            gameRecyclerView.layoutManager = GridLayoutManager(this,3)

            adapter = LotteryGameAdapter(this, dataList,bean.game_id)
            adapter.listener = object : LotteryGameAdapter.GameClickListener {
                // id comes from the adapter, may be null, and is passed on unchanged as the id
                // extra.
                override fun onGameClick(id: String?) {
                    startActivityForResult(Intent(this@LotteryGameListActivity,QipaiWebActivity::class.java)
                        .putExtra("id",id),requestCode)
                }
            }
            gameRecyclerView.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The field is compared with the incoming code, while the result code and data are not
        // checked, so a cancelled return also logs out.
        if (this.requestCode ==requestCode ) {
            GameConfig.checkString("===执行登出====onActivityResult == " + requestCode)
            // Bound to DESTROY, so nothing is delivered after this screen is destroyed.
            ApiClient.instance
                .create(QipaiService::class.java)
                .logout()
                .compose(RxSchedulers.IoMainScheduler.transformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(NoopSuccessConsumer, NoopErrorConsumer)
        }
    }

    // Both consumers discard their input, so a failed logout leaves no trace here.
    private object NoopErrorConsumer: Consumer<Throwable> {
        override fun accept(t:Throwable){

        }
    }

    private object NoopSuccessConsumer: Consumer<ResponseBody> {
        override fun accept(response:ResponseBody){
        }
    }

    companion object Launcher {

        /**
         * Without NEW_TASK, context has to be an Activity for this start to succeed.
         */
        fun start(context: Context,gameBean: LotteryGameBean) {
            context.startActivity(Intent(context, LotteryGameListActivity::class.java)
                .putExtra("gameBean",gameBean))
        }
    }
}
