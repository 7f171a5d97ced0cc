package com.talviren.ssczlib.module.game.banner

import com.google.gson.reflect.TypeToken
import com.talviren.ssczlib.entity.GameItemsResponse
import java.util.ArrayList
import java.util.HashMap

/**
 * 六合彩投注内容
 */
class SixHOptionMapType : TypeToken<HashMap<String, ArrayList<GameItemsResponse.OptionBean>>>()
