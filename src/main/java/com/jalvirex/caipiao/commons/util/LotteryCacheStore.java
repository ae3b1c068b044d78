/*
 * Saves lottery match lists and selection maps as Gson JSON in a private SharedPreferences file,
 * one key per play type, and hands them back to OperationDataManager. Save methods wrap the data
 * in a MixturePassResponse or LotteryInfoSave, serialize it and commit it synchronously; null
 * input writes nothing. Restore methods push the decoded data to the manager only when the stored
 * string is non-empty. Match lists are kept after a restore, but each selection map is blanked
 * once restored, so it comes back only once per save. clearAll wipes every key.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryDXFPassInfo;
import com.jalvirex.caipiao.operation.entity.LotteryGoalsInfo;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfoSave;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryCacheStore {
    /**
     * Created when the class is first loaded, so XSHApplication.instance must already be set by
     * then.
     */
    private static SharedPreferences prefs = XSHApplication.instance.getSharedPreferences("save_prefer",
            Context.MODE_PRIVATE);
    /**
     * A single editor is shared by every save, restore and clear, so any change still pending on
     * it is written by whichever commit or apply comes next.
     */
    private static SharedPreferences.Editor prefsEditor = prefs.edit();
    private static Gson gson = new Gson();

    public static void clearAll() {
        // apply writes asynchronously, unlike the commit used elsewhere, and clear removes every
        // key in save_prefer.
        prefsEditor.clear().apply();
    }

    public synchronized static void saveJingcaiPasses(List<GameInfo> gameInfos) {
        if (gameInfos != null) {
            MixturePassResponse response = new MixturePassResponse();
            // The cast requires the caller to pass an ArrayList; any other List type throws
            // ClassCastException.
            response.data = (ArrayList<GameInfo>) gameInfos;
            String jsonStr = gson.toJson(response);
            prefsEditor.putString("jingcai", jsonStr);
            // commit writes to disk before returning, so it blocks the calling thread.
            prefsEditor.commit();
        }
    }

    public static void restoreJingcaiPasses() {
        // A missing key yields an empty string, which Gson parses to null. The check below keeps
        // that null from being dereferenced.
        MixturePassResponse response = gson.fromJson(prefs.getString("jingcai", ""),
                MixturePassResponse.class);
        if (!"".equals(prefs.getString("jingcai", ""))) {
            // The stored list is not cleared, so each later restore reads it again.
            OperationDataManager.getInstance().setMixtureGroup1(response.data, false);
        }
    }

    public synchronized static void saveBdPasses(List<GameInfo> gameInfos) {
        if (gameInfos != null) {
            MixturePassResponse response = new MixturePassResponse();
            response.data = (ArrayList<GameInfo>) gameInfos;
            String jsonStr = gson.toJson(response);
            // Same wrapping as saveJingcaiPasses, stored under key bd and read back by
            // restoreBdPasses.
            prefsEditor.putString("bd", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreBdPasses() {
        MixturePassResponse response = gson.fromJson(prefs.getString("bd", ""),
                MixturePassResponse.class);
        if (!"".equals(prefs.getString("bd", ""))) {
            // The bd list goes to mixture group 2 and, like the other lists, stays stored.
            OperationDataManager.getInstance().setMixtureGroup2(response.data, false);
        }
    }

    public synchronized static void saveBasketballPasses(List<GameInfo> gameInfos) {
        if (gameInfos != null) {
            MixturePassResponse response = new MixturePassResponse();
            response.data = (ArrayList<GameInfo>) gameInfos;
            String jsonStr = gson.toJson(response);
            // Stored under key basketball and read back by restoreBasketballPasses.
            prefsEditor.putString("basketball", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreBasketballPasses() {

        MixturePassResponse response = gson.fromJson(prefs.getString("basketball", ""), MixturePassResponse.class);
        if (!"".equals(prefs.getString("basketball", ""))) {
            // The basketball list goes to mixture group 3.
            OperationDataManager.getInstance().setMixtureGroup3(response.data, false);
        }

    }

    public synchronized static void saveMixturePassMaps(Map<String, LotteryMixturePassInfo> mixturePassMaps) {
        if (mixturePassMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            // Only one field of LotteryInfoSave is set. Each map type uses its own key and its own
            // wrapper, so saving one map never overwrites another.
            lotteryInfoSave.mixturePassMaps = mixturePassMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // This key must match the one read by restoreMixturePassMaps exactly.
            prefsEditor.putString("jingcai_select_206", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreMixturePassMaps() {
        LotteryInfoSave lotteryInfoSave = gson.fromJson(
                prefs.getString("jingcai_select_206", ""), LotteryInfoSave.class);
        if (!"".equals(prefs.getString("jingcai_select_206", ""))) {
            // Gives the decoded map to putAllMixturePassInfo1 before the key is blanked.
            OperationDataManager.getInstance().putAllMixturePassInfo1(lotteryInfoSave.mixturePassMaps);
            // Blanking the key makes the restore one-shot: a second call finds an empty string and
            // does nothing until the map is saved again.
            prefsEditor.putString("jingcai_select_206", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveGoalsMaps(Map<String, LotteryGoalsInfo> goalsMaps) {
        if (goalsMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.goalsMaps = goalsMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // The goals map is stored under its own key, read back only by restoreGoalsMaps.
            prefsEditor.putString("jingcai_select_204", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreGoalsMaps() {

        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("jingcai_select_204", ""), LotteryInfoSave.class);
        if (!"".equals(prefs.getString("jingcai_select_204", ""))) {
            // Gives the map to putAllGoalsInfo and then blanks the key, like every other selection
            // restore.
            OperationDataManager.getInstance().putAllGoalsInfo(lotteryInfoSave.goalsMaps);
            prefsEditor.putString("jingcai_select_204", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveHalfMaps(Map<String, LotteryHalfInfo> halfMaps) {
        if (halfMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.halfMaps = halfMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // The half-time/full-time map gets its own key.
            prefsEditor.putString("jingcai_select_205", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreHalfMaps() {
        // 半全场

        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("jingcai_select_205", ""), LotteryInfoSave.class);
        if (!"".equals(prefs.getString("jingcai_select_205", ""))) {
            // Gives the map to putAllHalfInfo and then blanks the key.
            OperationDataManager.getInstance().putAllHalfInfo(lotteryInfoSave.halfMaps);
            prefsEditor.putString("jingcai_select_205", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveScoreMaps(Map<String, LotteryScoreInfo> scoreMaps) {
        if (scoreMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.scoreMaps = scoreMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // The score map gets its own key.
            prefsEditor.putString("jingcai_select_203", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreScoreMaps() {
        // 比分

        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("jingcai_select_203", ""), LotteryInfoSave.class);
        if (!"".equals(prefs.getString("jingcai_select_203", ""))) {
            // Gives the map to putAllScoreInfo and then blanks the key.
            OperationDataManager.getInstance().putAllScoreInfo(lotteryInfoSave.scoreMaps);
            prefsEditor.putString("jingcai_select_203", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveAllMaps(Map<String, LotteryAllInfo> allMaps) {
        if (allMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.allMaps = allMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // Stores the mixed-play map under its own key.
            prefsEditor.putString("jingcai_select_210", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreAllMaps() {
        // 混投
        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("jingcai_select_210", ""),
                LotteryInfoSave.class);
        if (!"".equals(prefs.getString("jingcai_select_210", ""))) {
            // Gives the map to putAllInfoMap and then blanks the key.
            OperationDataManager.getInstance().putAllInfoMap(lotteryInfoSave.allMaps);
            prefsEditor.putString("jingcai_select_210", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveBdMixtureMaps(Map<String, LotteryMixturePassInfo> mixtureBDPassMaps) {
        if (mixtureBDPassMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.mixtureBDPassMaps = mixtureBDPassMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // Stores the bd mixture map under its own key, separate from the bd match list.
            prefsEditor.putString("bd_select_301", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreBdMixtureMaps() {
        // 北单混合过关
        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("bd_select_301", ""),
                LotteryInfoSave.class);
        if (!"".equals(prefs.getString("bd_select_301", ""))) {
            // Gives the map to putAllMixturePassInfo2 and then blanks the key.
            OperationDataManager.getInstance().putAllMixturePassInfo2(lotteryInfoSave.mixtureBDPassMaps);
            prefsEditor.putString("bd_select_301", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveBasketballMixtureMaps(
            Map<String, LotteryMixturePassInfo> mixtureBasketBallPassMaps) {
        if (mixtureBasketBallPassMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.mixtureBasketBallPassMaps = mixtureBasketBallPassMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // Stores the basketball mixture map under its own key, separate from the basketball
            // match list.
            prefsEditor.putString("basketball_select_401", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreBasketballMixtureMaps() {
        // 篮彩 混过
        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("basketball_select_401", ""),
                LotteryInfoSave.class);

        if (!"".equals(prefs.getString("basketball_select_401", ""))) {
            // Gives the map to putAllMixturePassInfo3 and then blanks the key.
            OperationDataManager.getInstance().putAllMixturePassInfo3(lotteryInfoSave.mixtureBasketBallPassMaps);
            prefsEditor.putString("basketball_select_401", "");
            prefsEditor.commit();
        }

    }

    public synchronized static void saveDxfPassMaps(Map<String, LotteryDXFPassInfo> map) {
        if (map != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.DXFPassMaps = map;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // Stored under basketball_select_402 and read back only by restoreDxfPassMaps.
            prefsEditor.putString("basketball_select_402", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreDxfPassMaps() {
        // 篮彩大小分
        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("basketball_select_402", ""),
                LotteryInfoSave.class);
        if (!"".equals(prefs.getString("basketball_select_402", ""))) {
            // Gives the map to putAllDxfPassInfo and then blanks the key.
            OperationDataManager.getInstance().putAllDxfPassInfo(lotteryInfoSave.DXFPassMaps);
            prefsEditor.putString("basketball_select_402", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveSfcMaps(Map<String, LotterySFCInfo> map) {
        if (map != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.SFCMaps = map;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // Stored under basketball_select_403 and read back only by restoreSfcMaps.
            prefsEditor.putString("basketball_select_403", jsonStr);
            prefsEditor.commit();
        }
    }

    public static void restoreSfcMaps() {
        // 篮彩胜负差
        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("basketball_select_403", ""),
                LotteryInfoSave.class);
        if (!"".equals(prefs.getString("basketball_select_403", ""))) {
            // Gives the map to putAllSfcInfo and then blanks the key.
            OperationDataManager.getInstance().putAllSfcInfo(lotteryInfoSave.SFCMaps);
            prefsEditor.putString("basketball_select_403", "");
            prefsEditor.commit();
        }
    }

    public synchronized static void saveAllBasketBallMaps(Map<String, LotteryBasketBallAllInfo> allBasketBallMaps) {
        if (allBasketBallMaps != null) {
            LotteryInfoSave lotteryInfoSave = new LotteryInfoSave();
            lotteryInfoSave.allBasketBallMaps = allBasketBallMaps;
            String jsonStr = gson.toJson(lotteryInfoSave);
            // Stored under basketball_select_404 and read back only by restoreAllBasketBallMaps.
            prefsEditor.putString("basketball_select_404", jsonStr);
            prefsEditor.commit();
        }

    }

    public static void restoreAllBasketBallMaps() {
        // 篮球所有选项
        LotteryInfoSave lotteryInfoSave = gson.fromJson(prefs.getString("basketball_select_404", ""),
                LotteryInfoSave.class);
        if (!"".equals(prefs.getString("basketball_select_404", ""))) {
            // Gives the map to putAllBasketballAllInfo and then blanks the key.
            OperationDataManager.getInstance().putAllBasketballAllInfo(lotteryInfoSave.allBasketBallMaps);
            prefsEditor.putString("basketball_select_404", "");
            prefsEditor.commit();
        }
    }

}
