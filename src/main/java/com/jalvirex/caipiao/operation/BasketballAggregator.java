package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Aggregates selected basketball play info across multiple data maps.
 */
public class BasketballAggregator {

    /**
     * Counts total number of selected basketball events across all play type maps.
     * 统计选中的篮球投注事件总数。
     */
    public static int countSelectedBasketEvents() {
        // Over/under plays come from the same DXF map that the football aggregator reads.
        List<MixturePassResponse.GameInfo> selectedPlayList = new ArrayList<MixturePassResponse.GameInfo>();
        
        // 收集所有胜分差选择 / Collect selected sfc plays
        selectedPlayList.addAll(SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()));
        
        // 收集所有混合投注选择 / Collect selected mixture pass plays
        selectedPlayList.addAll(MixturePassSelectionE.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3()));
        
        // 收集所有大小分选择 / Collect selected DXF plays
        selectedPlayList.addAll(DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()));
        
        // 去重计算总事件数 / Deduplicate to count total events
        Set set = new HashSet();
        // Counts distinct event_id values across sfc, mixture and over/under picks.
        for (MixturePassResponse.GameInfo gameInfo : selectedPlayList) {
            set.add(gameInfo.event_id);
        }
        return set.size();
    }

    /**
     * Collects all selected basketball plays as LotteryBasketBallAllInfo list, deduplicated and sorted.
     * 收集所有选中的篮球玩法并转换为 LotteryBasketBallAllInfo 列表，去重并排序。
     */
    public static List<LotteryBasketBallAllInfo> collectBasketballSelections() {
        // The first occurrence of an event_id in this concatenation is the GameInfo kept for that
        // event.
        List<MixturePassResponse.GameInfo> selectedPlayList = new ArrayList<MixturePassResponse.GameInfo>();
        
        // 收集所有胜分差选择 / Collect all selected sfc plays
        selectedPlayList.addAll(SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()));
        
        // 收集所有混合投注选择 / Collect all selected mixture pass plays
        selectedPlayList.addAll(MixturePassSelectionE.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3()));
        
        // 收集所有大小分选择 / Collect all selected DXF plays
        selectedPlayList.addAll(DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()));
        
        // 去除重复的事件玩法 / Deduplicate plays
        List<MixturePassResponse.GameInfo> filteredList = new ArrayList<MixturePassResponse.GameInfo>();
        // The first element is added directly; containsBasketballEvent then finds it, so it is not
        // added twice.
        for (int i = 0; i < selectedPlayList.size(); i++) {
            if (filteredList.size() == 0) {
                filteredList.add(selectedPlayList.get(i));
            }
            // 检查是否已存在相同事件 / Check if this event already exists
            if (!containsBasketballEvent(filteredList, selectedPlayList.get(i).event_id)) {
                filteredList.add(selectedPlayList.get(i));
            }
        }
        
        // 对过滤后的列表排序 / Sort the filtered list
        Collections.sort(filteredList, new Comparator<MixturePassResponse.GameInfo>() {
            @Override
            public int compare(MixturePassResponse.GameInfo lhs,
                    MixturePassResponse.GameInfo rhs) {
                return lhs.sort.compareTo(rhs.sort);
            }
        });

        // 转换为 LotteryBasketBallAllInfo 列表 / Convert to LotteryBasketBallAllInfo list
        List<LotteryBasketBallAllInfo> lotteryList = new ArrayList<LotteryBasketBallAllInfo>();
        for (int i = 0; i < filteredList.size(); i++) {
            LotteryBasketBallAllInfo lotteryAllInfo = new LotteryBasketBallAllInfo(filteredList.get(i));
            // 设置选中玩法数量 / Set the number of selected plays
            lotteryAllInfo.setSelectNum(countBasketballSelectedPlays(lotteryAllInfo.getPlayInfo().event_id));
            lotteryList.add(lotteryAllInfo);
        }
        return lotteryList;
    }

    /**
     * Counts how many basketball plays are selected for a given event.
     * 统计某个篮球事件中选中的玩法数量。
     */
    private static int countBasketballSelectedPlays(String mainEventId) {
        int selectCount = 0;
        
        // 混合投注的选择 / Mixture pass selections
        if (MixturePassStatusE.getPlayStatus(mainEventId, 0)) {
            selectCount++;
        }
        if (MixturePassStatusE.getPlayStatus(mainEventId, 1)) {
            selectCount++;
        }
        if (MixturePassStatusE.getPlayStatus(mainEventId, 2)) {
            selectCount++;
        }
        if (MixturePassStatusE.getPlayStatus(mainEventId, 3)) {
            selectCount++;
        }
        if (MixturePassStatusE.getPlayStatus(mainEventId, 4)) {
            selectCount++;
        }
        if (MixturePassStatusE.getPlayStatus(mainEventId, 5)) {
            selectCount++;
        }
        
        // 胜分差，按位统计 / Sfc play result, count set bits
        int sfcPlayResult = SfcPlayStore.getResultValue3(mainEventId);
        if (sfcPlayResult != 0) {
            for (int i = 0; i < 12; i++) {
                if (((1 << i) & sfcPlayResult) != 0) {
                    selectCount++;
                }
            }
        }

        // 大 / 小 (Over / Under) 状态
        if (PlayStatusHelper.getPlayStatus(mainEventId, 0)) {
            selectCount++;
        }
        if (PlayStatusHelper.getPlayStatus(mainEventId, 1)) {
            selectCount++;
        }
        return selectCount;
    }

    /**
     * Checks if a list contains any basketball play with the given event ID.
     * 检查列表中是否已存在相同 event_id 的玩法。
     */
    private static boolean containsBasketballEvent(
            List<MixturePassResponse.GameInfo> gameInfoList,
            String eventId) {
        // Scans the whole list without stopping early; an element with a null event_id throws
        // here.
        boolean flag = false;
        for (int i = 0; i < gameInfoList.size(); i++) {
            if (gameInfoList.get(i).event_id.equals(eventId)) {
                flag = true;
            }
        }
        return flag;
    }
}
