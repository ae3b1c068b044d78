/*
 * Returns the GameInfo of every score entry marked as a selected play, in ascending order of the
 * sort field.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ScoreCollector {

	/**
	 * Collects and sorts all selected score (比分) plays from the given map.
	 */
	public static List<MixturePassResponse.GameInfo> collectSelectedScorePlays(
			Map<String, LotteryScoreInfo> scoreInfoMap) {
		List<MixturePassResponse.GameInfo> selectedList = new ArrayList<MixturePassResponse.GameInfo>();
		for (LotteryScoreInfo scoreInfo : scoreInfoMap.values()) {
			if (scoreInfo.isSelectPlay()) {
				selectedList.add(scoreInfo.getPlayInfo());
			}
		}
		Collections.sort(selectedList,
				new Comparator<MixturePassResponse.GameInfo>() {
					@Override
					public int compare(MixturePassResponse.GameInfo lhs,
							MixturePassResponse.GameInfo rhs) {
						// This gives callers a stable order regardless of map iteration; the
						// comparison fails with an exception on a null sort.
						return lhs.sort.compareTo(rhs.sort);
					}
				});
		return selectedList;
	}
}
