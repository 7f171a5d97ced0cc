/*
 * Holds game constants and small helpers that the game screens share: preference storage, reading
 * bundled asset text, time formatting and choosing backgrounds for number views. prefs, saveKfUrl
 * and getKfUrl all use the same private preferences file, and savePlayItems and loadPlayItems
 * store Gson-encoded play choices there under a key suffixed with the game id. The background
 * setters read the number from the TextView's text and pick a drawable by looking it up in the
 * lists declared here. Text that matches no list leaves the background unchanged, while the pk and
 * ssc setters treat unparsable text as number 1.
 */
package com.talviren.ttzclib.module.gamek3.banner

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talviren.commonlib.base.App
import com.talviren.ttzclib.R
import com.talviren.ttzclib.entity.gamek3.K3GameResponce
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.HashMap

object GameConfig {
    val maxBetAmount = 10000
    val loginRequestCode = 10000
    /**
     * Also compared against HTTP result codes in CountdownTimer, where a match notifies
     * maintenance listeners.
     */
    val gameIdK3 = 501
    val requestIntervalMs = 1000L
    private val spLotteryTypesKey = "sp_lottery_types"
    private val actionServiceKey = "action_service"
    private val actionKey = "action"
    private val actionLotteryKey = "action_lottery"
    /**
     * These string type constants are the keys getCacheFileForType switches on; pkType, sscType,
     * cqncType, type28 and type6He each select their own asset.
     */
    val pkType = "1"
    private val sscType = "3"
    val type28 = "2"
    val cqncType = "100"
    val typeCqnc = 61
    val type4 = "4"
    val type6He = "6"

    private val typeAhk3 = 77
    private val typeBjk3 = 75
    private val typeGxk3 = 76
    private val typeHebk3 = 78
    private val typeHubk3 = 79
    private val typeHk6 = 70
    private val typeJsk3 = 10
    private val urlPrefKey = "sp_kf"
    private val prefFileName = "ACONST"
    val homeDataKey = "home_data"

    fun checkString(string: String) {
    }

    /**
     * Fetched again through the App context on every access; it names the same file as saveKfUrl
     * and getKfUrl, so all three share one store.
     */
    val prefs: SharedPreferences get() = App.instance.applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    /**
     * 保存客服链接到偏好设置
     */
    fun saveKfUrl(context: Context, url: String) {
        context.applicationContext
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .edit()
                .putString(urlPrefKey, url)
                .apply()
    }

    /**
     * 获取客服链接
     */
    fun getKfUrl(context: Context): String? {
        // Returns an empty string when no link has been saved.
        return context.applicationContext
                .getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .getString(urlPrefKey, "")
    }

    fun trimTrailingZeros(string: String): String {
        // Builds a new string by round-tripping through UTF-8 bytes. Trimming only happens when
        // there is a decimal point, so "12.500" becomes "12.5", "3.000" becomes "3" and "100" is
        // left alone.
        var result = String(string.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
        if (string.contains(".")) {
            while (result.endsWith("0")) {
                result = result.removeSuffix("0")
            }
            if (result.endsWith(".")){
                result = result.removeSuffix(".")
            }
        }
        return result
    }

    /**
     * 获取当前游戏对应的缓存文件
     */
    fun getCacheFileForType(type: String, context: Context): String {
        // Any type not listed here, including type4, falls back to cache_k3.json.
        return when (type) {
            pkType -> readAssetText("cache_pk.json", context)
            sscType -> readAssetText("cache_ssc.json", context)
            cqncType -> readAssetText("cache_cqnc.json", context)
            type28 -> readAssetText("cache_28.json", context)
            type6He -> readAssetText("cache_6he.json", context)
            else -> readAssetText("cache_k3.json", context)
        }
    }

    fun readAssetText(fileName: String, context: Context): String {
        val sb = StringBuilder()
        try {
            // Lines are joined with no separator. Reading stops at the first blank line as well as
            // at the end of the stream, because readLine returns null there.
            val reader = BufferedReader(InputStreamReader(context.assets.open(fileName)))
            var temp: String? = reader.readLine()
            while (!TextUtils.isEmpty(temp)) {
                sb.append(temp)
                temp = reader.readLine()
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * 获取直播列表对应类型图标
     */
    fun getLiveIconRes(type: Int): Int {
        // Unknown type ids get live_default.
        return when (type) {
            1 -> R.mipmap.live_cqssc
            typeJsk3 -> R.mipmap.live_jsk3
            typeCqnc -> R.mipmap.live_cqnc
            typeHk6 -> R.mipmap.live_hk6h
            71 -> R.mipmap.live_jnd28
            72 -> R.mipmap.live_jssc
            73 -> R.mipmap.live_flssc
            typeBjk3 -> R.mipmap.live_bjk3
            typeGxk3 -> R.mipmap.live_gxk3
            typeAhk3 -> R.mipmap.live_ahk3
            typeHebk3 -> R.mipmap.live_hebk3
            typeHubk3 -> R.mipmap.live_hubk3
            80->R.mipmap.live_xjssc
            81->R.mipmap.live_cjsc
            50 -> R.mipmap.live_bjsc
            66 -> R.mipmap.live_pcdd
            55->R.mipmap.live_luck_boat
            else -> R.mipmap.live_default
        }
    }

    /**
     * Example: 3725 seconds gives minute 62, which splits into hour 01 and minute 02 and returns
     * "01:02:05"; 125 seconds stays under an hour and returns "02:05".
     */
    fun formatDuration(second: Int): String {
        val seconds = String.format("%02d", second % 60)
        val minute = (second / 60)
        if (minute >= 60) {
            val hour = String.format("%02d", (minute / 60))
            val minute = String.format("%02d", (minute % 60))
            return "$hour:$minute:$seconds"
        } else {
            val minute = String.format("%02d", minute)
            return "$minute:$seconds"
        }
    }

    /**
     * Numbers that setSscNumBackground draws with the ssc shape instead of choosing a colour by
     * remainder.
     */
    private val sscSpecialNums = arrayListOf(0, 13, 14, 27)
    /**
     * Ten entries, one for each pk number from 1 to 10, looked up at index number minus one.
     */
    private val gamePkNumBgIds = arrayListOf(
            R.drawable.shape_pk_color1_jx
            , R.drawable.shape_pk_color2_jx
            , R.drawable.shape_pk_color3_jx
            , R.drawable.shape_pk_color4_jx
            , R.drawable.shape_pk_color5_jx
            , R.drawable.shape_pk_color6_jx
            , R.drawable.shape_pk_color7_jx
            , R.drawable.shape_pk_color8_jx
            , R.drawable.shape_pk_color9_jx
            , R.drawable.shape_pk_color10_jx
    )

    /**
     * PK模式设置开奖号码背景色
     */
    fun setGamePkNumBackground(textView: TextView) {
        var code = 1
        try {
            code = textView.text.toString().toInt()
        } catch (e: Exception) {
        }
        // Clamped into 1..10 so the index stays inside gamePkNumBgIds; "07" gives index 6, and
        // "15" is treated as 10.
        if (code > 10) {
            code = 10
        }
        if (code < 1) {
            code = 1
        }
        val backgroundRes = gamePkNumBgIds[code - 1]
        textView.setBackgroundResource(backgroundRes)
    }

    /**
     * SSC模式设置开奖号码背景色
     */
    fun setSscNumBackground(textView: TextView) {
        var code = 1
        try {
            code = textView.text.toString().toInt()
        } catch (e: Exception) {
        }
        if (code in sscSpecialNums) {
            textView.setBackgroundResource(R.drawable.shape_game_num_ssc)
        } else {
            // Remainder 0 is red, 1 is green and 2 is blue, so 5 is blue. A negative number gives
            // a negative remainder, matches no branch and keeps its old background.
            when (code % 3) {
                0 -> textView.setBackgroundResource(R.drawable.shape_game_num_28_red)
                1 -> textView.setBackgroundResource(R.drawable.shape_game_num_28_green)
                2 -> textView.setBackgroundResource(R.drawable.shape_game_num_28_blue)
            }
        }
    }

    /**
     * Matching is by exact string, so the three colour lists hold both padded and unpadded forms
     * for the single-digit numbers they contain.
     */
    val redNums = arrayListOf(
            "01",
            "02",
            "07",
            "08",
            "1",
            "2",
            "7",
            "8",
            "12",
            "13",
            "18",
            "19",
            "23",
            "24",
            "29",
            "30",
            "34",
            "35",
            "40",
            "45",
            "46"
    )
    val blueNums = arrayListOf(
            "03",
            "04",
            "09",
            "3",
            "4",
            "9",
            "10",
            "14",
            "15",
            "20",
            "25",
            "26",
            "31",
            "36",
            "37",
            "41",
            "42",
            "47",
            "48"
    )
    val greenNums = arrayListOf(
            "05",
            "06",
            "5",
            "6",
            "11",
            "16",
            "17",
            "21",
            "22",
            "27",
            "28",
            "32",
            "33",
            "38",
            "39",
            "43",
            "44",
            "49"
    )

    val diceNumbers = arrayOf("1", "2", "3", "4", "5", "6")
    val diceIconIds = arrayOf(R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3, R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6)

    /**
     * Values outside 1..6 wrap by the remainder, and Math.abs folds negatives: 7 gives the first
     * icon, while 0 gives remainder -1 and therefore the second icon.
     */
    fun getDiceIcon(code: Int): Int {
        // Face 1 is the first icon: 1 gives 0 and 6 gives 5.
        val index = Math.abs((code - 1) % 6)
        return diceIconIds[index]
    }

    fun setNum28Background(textView: TextView) {
        val code = textView.text.toString()
        // Checked red first, then green, then blue; text that is in none of the lists, such as
        // "0", leaves the background unchanged.
        if (redNums.contains(code)) {
            textView.setBackgroundResource(R.drawable.shape_game_num_28_red)
        } else if (greenNums.contains(code)) {
            textView.setBackgroundResource(R.drawable.shape_game_num_28_green)
        } else if (blueNums.contains(code)) {
            textView.setBackgroundResource(R.drawable.shape_game_num_28_blue)
        }
    }

    fun setHe6Background(textView: TextView) {
        var code = textView.text.toString()
        // Only one leading zero is removed, so "05" is looked up as "5" and matches green, while
        // "00" becomes "0" and matches nothing.
        if (code.startsWith("0")) {
            code = code.removePrefix("0")
        }
        if (redNums.contains(code)) {
            textView.setBackgroundResource(R.drawable.he6_ball_red)
        } else if (greenNums.contains(code)) {
            textView.setBackgroundResource(R.drawable.he6_ball_green)
        } else if (blueNums.contains(code)) {
            textView.setBackgroundResource(R.drawable.he6_ball_blue)
        }
    }

    fun savePlayItems(gameId: Int, playItemMaps: HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>) {
        // Stored under lastPlayChoicesKey plus the game id, for example "last_play_choices501" for
        // game 501, so each game keeps its own choices.
        prefs.edit().putString(lastPlayChoicesKey + gameId, Gson().toJson(playItemMaps)).apply()
    }

    fun loadPlayItems(gameId: Int): HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>? {
        // Returns null both when nothing has been stored and when the stored JSON fails to parse.
        val string = prefs.getString(lastPlayChoicesKey + gameId, "")
        return try {
            if (TextUtils.isEmpty(string)) null else Gson().fromJson<HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>>(string, object : TypeToken<HashMap<String, ArrayList<K3GameResponce.Menu.MenuItem.MenuItemPlay>>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    private val lastPlayChoicesKey = "last_play_choices"
}
