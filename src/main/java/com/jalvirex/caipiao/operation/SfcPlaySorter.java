/*
 * Collects the GameInfo of each LotterySFCInfo in the given map whose isSelectPlay is true.
 * Returns them in a new list sorted ascending by their sort field; an empty map or no selection
 * gives an empty list.
 */
package com.jalvirex.caipiao.operation;

import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 取出已选的 LotterySFCInfo 比赛并按 sort 排序
 * 
 */
public class SfcPlaySorter {

	public static List<GameInfo> sortedSfcPlays(
			Map<String, LotterySFCInfo> sfcs) {
		List<GameInfo> infos = new ArrayList<GameInfo>();
		Collection<LotterySFCInfo> sfc = sfcs.values();
		for (LotterySFCInfo showInfo : sfc) {
			if (showInfo.isSelectPlay()) {
				infos.add(showInfo.getPlayInfo());
			}
		}
		// Collections.sort is stable, so matches with equal sort values keep the map's iteration
		// order.
		Collections.sort(infos, new Comparator<GameInfo>() {
			@Override
			public int compare(GameInfo lhs, GameInfo rhs) {
				return lhs.sort.compareTo(rhs.sort);
			}
		});
		return infos;
	}
}
