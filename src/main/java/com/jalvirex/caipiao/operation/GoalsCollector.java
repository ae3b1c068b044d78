/*
 * Picks out the GameInfo of goals entries that have a selected play and orders them ascending by
 * the sort field; an empty map yields an empty list.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryGoalsInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GoalsCollector {

	/**
	 * Collects and sorts all selected goals (进球数) plays from the given map.
	 */
	public static List<MixturePassResponse.GameInfo> collectSelectedGoalsPlays(
			Map<String, LotteryGoalsInfo> goalsInfoMap) {
		List<MixturePassResponse.GameInfo> selectedList = new ArrayList<MixturePassResponse.GameInfo>();
		for (LotteryInfo goalsInfo : goalsInfoMap.values()) {
			if (goalsInfo.isSelectPlay()) {
				selectedList.add(goalsInfo.getPlayInfo());
			}
		}
		Collections.sort(selectedList,
				new Comparator<MixturePassResponse.GameInfo>() {
					@Override
					public int compare(MixturePassResponse.GameInfo lhs,
							MixturePassResponse.GameInfo rhs) {
						// Order comes only from sort, not from how the map iterates; entries with
						// a null sort cause an exception.
						return lhs.sort.compareTo(rhs.sort);
					}
				});
		return selectedList;
	}
}
