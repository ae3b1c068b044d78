/*
 * Holds the saved selections of every play type as maps from a string key to that type's
 * LotteryInfo subclass. Each map is exposed so Gson can write and read them together.
 */
package com.jalvirex.caipiao.operation.entity;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class LotteryInfoSave {

    @Expose
    public Map<String, LotteryDXFPassInfo> DXFPassMaps;
    @Expose
    public Map<String, LotteryMixturePassInfo> mixturePassMaps;
    @Expose
    public Map<String, LotterySFCInfo> SFCMaps;
    @Expose
    public Map<String, LotteryAllInfo> allMaps;
    @Expose
    public Map<String, LotteryHalfInfo> halfMaps;
    @Expose
    public Map<String, LotteryScoreInfo> scoreMaps;
    @Expose
    public Map<String, LotteryGoalsInfo> goalsMaps;

    /**
     * The basketball and BD mixture maps reuse LotteryMixturePassInfo as their value type.
     */
    @Expose
    public Map<String, LotteryMixturePassInfo> mixtureBasketBallPassMaps;
    @Expose
    public Map<String, LotteryBasketBallAllInfo> allBasketBallMaps;

    @Expose
    public Map<String, LotteryMixturePassInfo> mixtureBDPassMaps;
}
