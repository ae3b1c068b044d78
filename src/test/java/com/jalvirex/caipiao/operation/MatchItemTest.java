package com.jalvirex.caipiao.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvirex.caipiao.response.MatchesResponse.Items;
import com.jalvirex.caipiao.response.ScheduleBasketball;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A live basketball update turned into the chat room's match item (Pushservice hands it to the room). */
@RunWith(RobolectricTestRunner.class)
public class MatchItemTest {

	@Test
	public void anUpdateForAMatchNotInTheRoomsListStillBuildsItsItem() {
		Items listed = new Items();
		listed.id = "7001";
		listed.home_score = "10";
		listed.away_score = "12";
		OperationDataManager.getInstance().setMatchesList(Collections.singletonList(listed));
		try {
			ScheduleBasketball update = new ScheduleBasketball();
			update.setData("9001^2^05:00^^^50^44^30^20^20^24^^^^^^".split("\\^", -1));
			Items item = OperationDataManager.getInstance().toMatchItemFromBasketball(update, true);
			assertEquals("9001 50:44", item.id + " " + item.home_score + ":" + item.away_score);
			assertTrue(item.is_home && item.is_away); // no earlier score: any points count as scored
		} finally {
			OperationDataManager.getInstance().setMatchesList(Collections.<Items>emptyList());
		}
	}
}
