package com.talviren.ssczlib.module.game.banner

import com.google.gson.reflect.TypeToken
import com.talviren.ssczlib.entity.GameItemsResponse
import java.util.ArrayList
import java.util.HashMap

/**
 * 投注内容
 */
class ItemsMapType : TypeToken<HashMap<String, ArrayList<GameItemsResponse.ItemsBean>>>()
