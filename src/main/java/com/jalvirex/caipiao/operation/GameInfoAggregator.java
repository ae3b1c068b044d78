package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Aggregates selected game play info across multiple data maps.
 */
public class GameInfoAggregator {

    /**
     * Counts total number of selected events across all play type maps.
     * 统计选中的投注事件总数。
     */
    public static int countSelectedEvents() {
        // An event picked in several play types appears once per type here; the set below
        // collapses those repeats.
        List<MixturePassResponse.GameInfo> selectedPlayList = new ArrayList<MixturePassResponse.GameInfo>();
        
        // 收集所有比分选择 / Collect selected score plays
        selectedPlayList.addAll(ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()));
        
        // 收集所有进球数选择 / Collect selected goals plays
        selectedPlayList.addAll(GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()));
        
        // 收集所有半全场选择 / Collect selected half-full plays
        selectedPlayList.addAll(HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap()));
        
        // 收集所有混合投注选择 / Collect selected mixture pass plays
        selectedPlayList.addAll(MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1()));
        
        // 收集所有大小分选择 / Collect selected DXF plays
        selectedPlayList.addAll(DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()));
        
        // 去重计算总事件数 / Deduplicate to count total events
        Set set = new HashSet();
        // Counts distinct event_id values; e.g. an event picked in both score and goals counts as
        // 1.
        for (MixturePassResponse.GameInfo gameInfo : selectedPlayList) {
            set.add(gameInfo.event_id);
        }
        return set.size();
    }

    /**
     * Collects all selected plays as LotteryAllInfo list, deduplicated and sorted.
     * 收集所有选中的玩法并转换为 LotteryAllInfo 列表，去重并排序。
     */
    public static List<LotteryAllInfo> collectSelectedLotteries() {
        // The order of these addAll calls decides which play type's GameInfo stands for an event:
        // the first occurrence of an event_id is kept.
        List<MixturePassResponse.GameInfo> selectedPlayList = new ArrayList<MixturePassResponse.GameInfo>();
        
        // 收集所有比分选择 / Collect all selected score plays
        selectedPlayList.addAll(ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()));
        
        // 收集所有进球数选择 / Collect all selected goals plays
        selectedPlayList.addAll(GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()));
        
        // 收集所有半全场选择 / Collect all selected half-full plays
        selectedPlayList.addAll(HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap()));
        
        // 收集所有混合投注选择 / Collect all selected mixture pass plays
        selectedPlayList.addAll(MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1()));
        
        // 收集所有大小分选择 / Collect all selected DXF plays
        selectedPlayList.addAll(DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()));
        
        // 去除重复的事件玩法 / Deduplicate plays
        List<MixturePassResponse.GameInfo> filteredList = new ArrayList<MixturePassResponse.GameInfo>();
        // The first element is added directly; containsEvent then finds it, so it is not added
        // twice. Cost grows with the square of the list size.
        for (int i = 0; i < selectedPlayList.size(); i++) {
            if (filteredList.size() == 0) {
                filteredList.add(selectedPlayList.get(i));
            }
            // 检查是否已存在相同事件 / Check if this event already exists
            if (!containsEvent(filteredList, selectedPlayList.get(i).event_id)) {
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

        // 转换为 LotteryAllInfo 列表 / Convert to LotteryAllInfo list
        List<LotteryAllInfo> lotteryList = new ArrayList<LotteryAllInfo>();
        for (int i = 0; i < filteredList.size(); i++) {
            LotteryAllInfo lotteryAllInfo = new LotteryAllInfo(filteredList.get(i));
            // 设置选中玩法数量 / Set the number of selected plays
            lotteryAllInfo.setSelectNum(countSelectedPlays(lotteryAllInfo.getPlayInfo().event_id));
            lotteryList.add(lotteryAllInfo);
        }
        return lotteryList;
    }

    /**
     * Counts how many plays are selected for a given event.
     * 统计某个事件中选中的玩法数量。
     */
    private static int countSelectedPlays(String mainEventId) {
        int selectCount = 0;
        
        // 混合投注的选择 / Mixture pass selections
        if (MixturePassStatusB.getPlayStatus(mainEventId, 0)) {
            selectCount++;
        }
        if (MixturePassStatusB.getPlayStatus(mainEventId, 1)) {
            selectCount++;
        }
        if (MixturePassStatusB.getPlayStatus(mainEventId, 2)) {
            selectCount++;
        }
        if (MixturePassStatusB.getPlayStatus(mainEventId, 3)) {
            selectCount++;
        }
        if (MixturePassStatusB.getPlayStatus(mainEventId, 4)) {
            selectCount++;
        }
        if (MixturePassStatusB.getPlayStatus(mainEventId, 5)) {
            selectCount++;
        }

        // 进球数的选择 / Goals selections
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 0)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 1)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 2)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 3)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 4)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 5)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 6)) {
            selectCount++;
        }
        if (MixPlayStatusHelper.getMixPlayStatus(mainEventId, 7)) {
            selectCount++;
        }

        // 半全场，按位统计 / Half-full, count set bits
        int halfPlayResult = HalfPlayStore.getResultValue2(mainEventId);
        if (halfPlayResult != 0) {
            for (int i = 0; i < 12; i++) {
                if (((1 << i) & halfPlayResult) != 0) {
                    selectCount++;
                }
            }
        }

        // 胜球 / Win score
        int winScore = ScoreHelper.getScoreByType(mainEventId, 0);
        if (winScore != 0) {
            for (int i = 0; i < 13; i++) {
                if (((1 << i) & winScore) != 0) {
                    selectCount++;
                }
            }
        }
        // 平球 / Flat score
        int flatScore = ScoreHelper.getScoreByType(mainEventId, 1);
        if (flatScore != 0) {
            for (int i = 0; i < 5; i++) {
                if (((1 << i) & flatScore) != 0) {
                    selectCount++;
                }
            }
        }
        // 负球 / Lost score
        int lostScore = ScoreHelper.getScoreByType(mainEventId, 2);
        if (lostScore != 0) {
            for (int i = 0; i < 13; i++) {
                if (((1 << i) & lostScore) != 0) {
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
     * Checks if a list contains any play with the given event ID.
     * 检查列表中是否已存在相同 event_id 的玩法。
     */
    private static boolean containsEvent(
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
