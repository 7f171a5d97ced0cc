/*
 * Supplies home-page and game data plus small display and betting helpers. Each load method reads
 * a JSON string from CacheUtils under a fixed or game-based key. When that value is empty, it
 * reads a bundled asset file instead, then parses the text with Gson. Game items and results use a
 * per-game cache key but fall back to one of five asset files chosen by category. The remaining
 * helpers style number TextViews from fixed resource tables, format durations, count combinations,
 * and save or restore the last chosen bets as JSON in one private SharedPreferences file.
 */
package com.talviren.ssczlib.module.game.banner

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.widget.TextView
import com.google.gson.Gson
import com.talviren.commonlib.base.CommonLib
import com.talviren.commonlib.utils.CacheUtils
import com.talviren.ssczlib.R
import com.talviren.ssczlib.entity.GameCategoryResponse
import com.talviren.ssczlib.entity.GameItemsResponse
import com.talviren.ssczlib.entity.GameResultResponse
import com.talviren.ssczlib.entity.HomeGameResponse
import com.talviren.ssczlib.entity.HomeNoticeResponse
import com.talviren.ssczlib.entity.HomeRankResponse
import com.talviren.ssczlib.entity.HomeSlideResponse
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.abs

/**
 * 游戏数据缓存 本地资源读取
 */
object GameDataStore {

    /**
     * 序号背影色
     */
    private val gamePkNumBgIds= ArrayList<Int>().apply {
        // Index i holds the background for PK number i+1; setPkNumberBackground depends on exactly
        // these ten entries in this order.
        add(R.drawable.s_shape_pk_color1_jx)
        add(R.drawable.s_shape_pk_color2_jx)
        add(R.drawable.s_shape_pk_color3_jx)
        add(R.drawable.s_shape_pk_color4_jx)
        add(R.drawable.s_shape_pk_color5_jx)
        add(R.drawable.s_shape_pk_color6_jx)
        add(R.drawable.s_shape_pk_color7_jx)
        add(R.drawable.s_shape_pk_color8_jx)
        add(R.drawable.s_shape_pk_color9_jx)
        add(R.drawable.s_shape_pk_color10_jx)
    }

    /**
     * 红色数字
     */
    private val redNumbers = arrayListOf("01", "02", "07", "08", "1", "2", "7", "8", "12", "13", "18", "19", "23", "24", "29", "30", "34", "35", "40", "45", "46")
    /**
     * 蓝色数字
     */
    private val blueNumbers = arrayListOf("03", "04", "09", "3", "4", "9", "10", "14", "15", "20", "25", "26", "31", "36", "37", "41", "42", "47", "48")
    /**
     * 绿色数字
     */
    private val greenNumbers = arrayListOf("05", "06", "5", "6", "11", "16", "17", "21", "22", "27", "28", "32", "33", "38", "39", "43", "44", "49")


    /**
     * getDiceNumbers returns this array itself, so a change made by any caller is seen by every
     * other caller.
     */
    private val diceNumbers= arrayOf("1", "2", "3", "4", "5", "6")

    /**
     * Index i is the face for die value i+1; getDiceDrawable maps any integer onto these six
     * slots.
     */
    private val diceDrawableIds= arrayOf(
        R.drawable.ic_dice_1,
        R.drawable.ic_dice_2,
        R.drawable.ic_dice_3,
        R.drawable.ic_dice_4,
        R.drawable.ic_dice_5,
        R.drawable.ic_dice_6
    )

    private val bigDoubleDragonLabels = arrayListOf("大", "双", "龙")

    /**
     * The asset fallback reads through CommonLib's application context, not the context passed in,
     * which is used only for the cache lookup.
     */
    fun loadHomeSlide(context: Context): HomeSlideResponse {
        val response = CacheUtils.get(context, "home_slide")
        val data =
            if (TextUtils.isEmpty(response)) {
                readAssetText("s_home_slide.json", CommonLib.getContext().applicationContext)
            } else response
        return Gson().fromJson(
            data,
            HomeSlideResponse::class.java
        )
    }

    /**
     * The cached text is a top-level JSON array, so the HomeGamesListType token carries the
     * element type that Gson needs to build GamesBean objects.
     */
    fun loadHomeGames(context: Context): ArrayList<HomeGameResponse.GamesBean> {
        val resp =
            CacheUtils.get(context, "home_game")
        val data =
            if (TextUtils.isEmpty(resp)) {
                readAssetText("s_home_game.json", CommonLib.getContext().applicationContext)
            } else resp
        return Gson().fromJson(
            data,
            HomeGamesListType().type
        )
    }

    fun loadHomeNotice(context: Context): HomeNoticeResponse {
        val resp =
            CacheUtils.get(context, "home_notice")
        val data = if (TextUtils.isEmpty(resp)) {
            readAssetText("s_home_notice.json", CommonLib.getContext().applicationContext)
        } else resp
        return Gson().fromJson(
            data,
            HomeNoticeResponse::class.java
        )
    }

    fun loadHomeRank(context: Context): HomeRankResponse {
        val resp =
            CacheUtils.get(context, "home_rank")
        val data =
            if (TextUtils.isEmpty(resp)) {
                readAssetText("s_home_rank.json", CommonLib.getContext().applicationContext)
            } else resp
        return Gson().fromJson(
            data,
            HomeRankResponse::class.java
        )
    }


    fun loadGameCategories(context: Context): GameCategoryResponse {
        val cache =
            CacheUtils.get(context, "game_categories")
        val json =
            if (TextUtils.isEmpty(cache)) {
                readAssetText("s_game_categories.json", CommonLib.getContext().applicationContext)
            } else cache
        return Gson().fromJson(
            json,
            GameCategoryResponse::class.java
        )
    }

    /**
     * The cache key is the game name plus "items", so game "abc" looks up "abcitems". The fallback
     * asset is picked by category, so every game in one category shares the same bundled items.
     */
    fun loadGameItems(category: String, game: String): GameItemsResponse {
        val value = CacheUtils.get(CommonLib.getContext().applicationContext, "${game}items")
        val json = if (TextUtils.isEmpty(value)) readItemsAsset(category) else value
        return Gson().fromJson(
            json,
            GameItemsResponse::class.java
        )
    }

    /**
     * "hk" maps to the 6h asset. Any category not listed yields an empty string rather than a
     * file.
     */
    private fun readItemsAsset(category: String): String = when (category) {
        "28" -> readAssetText("s_game_items_28.json", CommonLib.getContext().applicationContext)
        "hk" -> readAssetText("s_game_items_6h.json", CommonLib.getContext().applicationContext)
        "k3" -> readAssetText("s_game_items_k3.json", CommonLib.getContext().applicationContext)
        "pk" -> readAssetText("s_game_items_pk.json", CommonLib.getContext().applicationContext)
        "ssc" -> readAssetText("s_game_items_ssc.json", CommonLib.getContext().applicationContext)
        else -> ""
    }

    fun loadGameResult(category: String, game: String): GameResultResponse {
        val cs = CacheUtils.get(CommonLib.getContext().applicationContext, "${game}result")
        val json = if (TextUtils.isEmpty(cs)) readResultAsset(category) else cs
        return Gson().fromJson(
            json,
            GameResultResponse::class.java
        )
    }

    /**
     * Uses the same category-to-asset mapping as readItemsAsset, but for last-result files, with
     * an empty string for unknown categories.
     */
    private fun readResultAsset(category: String): String = when (category) {
        "28" -> readAssetText("s_game_last_result_28.json", CommonLib.getContext().applicationContext)
        "hk" -> readAssetText("s_game_last_result_6h.json", CommonLib.getContext().applicationContext)
        "k3" -> readAssetText("s_game_last_result_k3.json", CommonLib.getContext().applicationContext)
        "pk" -> readAssetText("s_game_last_result_pk.json", CommonLib.getContext().applicationContext)
        "ssc" -> readAssetText("s_game_last_result_ssc.json", CommonLib.getContext().applicationContext)
        else -> ""
    }


    /**
     * Lines are joined with no separator, so the JSON arrives as one line. If an IOException
     * occurs, whatever was appended before it, possibly nothing, is returned.
     */
    private fun readAssetText(
        fileName: String,
        context: Context
    ): String {
        val sb = StringBuilder()
        try {
            val assetManager = context.assets
            val br = BufferedReader(InputStreamReader(assetManager.open(fileName)))
            var str = br.readLine()
            // readLine gives null at end of stream, and isEmpty treats that as empty. Reading
            // therefore stops at the end of the file or at the first blank line, whichever comes
            // first.
            while (!TextUtils.isEmpty(str)) {
                sb.append(str)
                str = br.readLine()
            }
            br.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }


    /**
     * 把秒数显示成HH：MM：SS格式
     */
    fun formatElapsedTime(second: Int): String {
        // For example, 3725 gives ss 5 and mm 62. Since mm reaches 60, it splits into hh 1 and mm
        // 2, giving "01:02:05". An input of 125 stays under an hour and gives "02:05".
        val ss = second % 60
        var mm = second / 60
        return if (mm >= 60) {
            val hh = mm / 60
            mm %= 60
            "%02d".format(hh)+":"+"%02d".format(mm)+":"+"%02d".format(ss)
        } else {
            "%02d".format(mm)+":"+"%02d".format(ss)
        }
    }

    /**
     * Text that does not parse as an integer leaves pos at 1, so it gets the first colour.
     */
    fun setPkNumberBackground(mTxt: TextView) {
        var pos = 1
        try {
            pos=mTxt.text.toString().toInt()
        } catch (e: Exception) { }
        // The value is clamped to the range 1..10 before indexing. For example, "07" gives colour
        // 7, "15" gives colour 10, and "0" gives colour 1.
        pos = if (pos > 10) 10 else pos
        pos = if (pos < 1) 1 else pos
        mTxt.setBackgroundResource(gamePkNumBgIds[pos - 1])
    }

    fun getDiceNumbers(): Array<String> = diceNumbers

    fun getDiceDrawableIds(): Array<Int> = diceDrawableIds

    /**
     * Values 1..6 map to faces 1..6, and 7 wraps to face 1. Kotlin's % keeps the sign, so 0 gives
     * abs(-1) = 1 and shows face 2, while -5 gives 0 and shows face 1.
     */
    fun getDiceDrawable(number: Int): Int = diceDrawableIds[abs((number - 1) % 6)]

    /**
     * The lists are checked in the order red, green, blue, using exact string matches, which is
     * why both "01" and "1" appear. For any other text, the background is left unchanged and false
     * is returned.
     */
    fun setSixHNumberBackground(mTxt: TextView): Boolean {
        val number: String = mTxt.text.toString()
        return when {
            redNumbers.contains(number) -> {
                mTxt.setBackgroundResource(R.drawable.s_shape_game_num_6h_red)
                true
            }
            greenNumbers.contains(number) -> {
                mTxt.setBackgroundResource(R.drawable.s_shape_game_num_6h_green)
                true
            }
            blueNumbers.contains(number) -> {
                mTxt.setBackgroundResource(R.drawable.s_shape_game_num_6h_blue)
                true
            }
            else -> false
        }
    }

    /**
     * Accepts the same strings as setSixHNumberBackground, and also "0", which has no colour.
     */
    fun isSixHNumber(txt: String): Boolean  = redNumbers.contains(txt) || greenNumbers.contains(txt) || blueNumbers.contains(txt) || txt == "0"


    fun getBigDoubleDragonLabels(): ArrayList<String> = bigDoubleDragonLabels

    /**
     * Computes n!/(k!(n-k)!) from Long factorials, so it is exact only while n! fits in a Long,
     * that is, n ≤ 20. For example, (5,2) gives 120/(2·6) = 10. When n < k the result is 0.
     */
    fun combinations(n: Int, k: Int): Int = if (n >= k){
            val nfact = factorial(n)
            val kfact = factorial(k)
            val nkfact = factorial(n - k)
            (nfact / (kfact * nkfact)).toInt()
    }else 0


    /**
     * Any n ≤ 1, including negative values, yields 1.
     */
    private fun factorial(n: Int): Long = if (n <= 1) 1 else n * factorial(n - 1)


    /**
     * 移除多余的0
     */
    fun trimTrailingZeros(input: String): String = String(input.toByteArray(charset = Charsets.UTF_8), charset = Charsets.UTF_8).run {
        // Only text containing a dot is trimmed. Trailing zeros are removed first, then a trailing
        // dot. For example, "12.500" becomes "12.5", and "3.000" becomes "3." and then "3". "100"
        // has no dot and stays as it is.
        if(input.contains(".")){
            var result = this@run
            while (result.endsWith("0")){
                result=result.removeSuffix("0")
            }
            if(result.endsWith(".")){
                result=result.removeSuffix(".")
            }
            result
        }else this@run
    }



    /**
     * 保存上次投注
     */

    fun saveLastPlayChoices(game: String, playItemMaps: HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>) {
        // The key is "last_play_choices" followed by the game name, and apply writes the change to
        // disk asynchronously.
        getPrefs().edit().putString("last_play_choices" + game, Gson().toJson(playItemMaps)).apply()
    }
    /**
     * This uses its own key prefix, so six-H option maps are stored apart from the ordinary item
     * maps of the same game.
     */
    fun saveLastPlay6HChoices(game: String, playItem6HMap: HashMap<String, ArrayList<GameItemsResponse.OptionBean>>) {
        getPrefs().edit().putString("last_play_choices_6h" + game, Gson().toJson(playItem6HMap)).apply()
    }

    /**
     * Returns null when nothing was saved or the stored JSON fails to parse. ItemsMapType keeps
     * the generic map and list types during parsing.
     */
    fun loadLastPlayChoices(game: String): HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>? {
        val response = getPrefs().getString("last_play_choices" + game, "")
        return try {
            if (TextUtils.isEmpty(response)) null else Gson().fromJson<HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>>(response, ItemsMapType().type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Mirrors loadLastPlayChoices, using the six-H key and SixHOptionMapType.
     */
    fun loadLastPlay6HChoices(game: String): HashMap<String, ArrayList<GameItemsResponse.OptionBean>>? {
        val response = getPrefs().getString("last_play_choices_6h" + game, "")
        return try {
            if (TextUtils.isEmpty(response)) null else Gson().fromJson<HashMap<String, ArrayList<GameItemsResponse.OptionBean>>>(response, SixHOptionMapType().type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Every save and load goes through the same private "SSZ_TAG" preferences file of the
     * application context.
     */
    private fun getPrefs(): SharedPreferences = CommonLib.getContext().applicationContext.getSharedPreferences("SSZ_TAG", Context.MODE_PRIVATE)


}
