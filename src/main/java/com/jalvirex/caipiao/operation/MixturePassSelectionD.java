/*
 * Counts and lists selected matches for mixture-pass data. countSelectedPlays scans the second
 * mixture-pass map (getMixturePassInfoMap2) of the OperationDataManager singleton.
 * sortedSelectedPlays works on whatever map the caller passes, so the two need not see the same
 * entries. Entries count or are listed only when isSelectPlay is true, and the listed GameInfo
 * values are sorted ascending by sort.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 筛选类
 * 
 */
public class MixturePassSelectionD {

	/**
	 * 统计已选的比赛数
	 */
	public static int countSelectedPlays() {
		int count = 0;

		Collection<? extends LotteryInfo> values = OperationDataManager
				.getInstance().getMixturePassInfoMap2().values();
		for (LotteryInfo showInfo : values) {

			if (showInfo.isSelectPlay()) {
				++count;
			}
		}
		return count;
	}

	public static List<GameInfo> sortedSelectedPlays(
			Map<String, LotteryMixturePassInfo> showInfoMap) {
		List<GameInfo> infos = new ArrayList<GameInfo>();
		Collection<LotteryMixturePassInfo> values = showInfoMap.values();
		for (LotteryMixturePassInfo showInfo : values) {
			if (showInfo.isSelectPlay()) {
				infos.add(showInfo.getPlayInfo());
			}
		}
		// A stable sort, so equal sort values keep the map's iteration order.
		Collections.sort(infos, new Comparator<GameInfo>() {
			@Override
			public int compare(GameInfo lhs, GameInfo rhs) {
				return lhs.sort.compareTo(rhs.sort);
			}
		});
		return infos;
	}
}
