package com.valrono.prirenix.bean.game;

import com.alibaba.fastjson.JSONObject;

/**
 * Device requirements of a game. The page of GameSummaryFragment reads them, so every key the
 * server sends is kept as it came.
 */
public class Device extends JSONObject {
}
