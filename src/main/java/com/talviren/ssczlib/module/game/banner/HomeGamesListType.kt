package com.talviren.ssczlib.module.game.banner

import com.google.gson.reflect.TypeToken
import com.talviren.ssczlib.entity.HomeGameResponse
import java.util.ArrayList

/**
 * 首页游戏列表
 */
class HomeGamesListType : TypeToken<ArrayList<HomeGameResponse.GamesBean>>()
