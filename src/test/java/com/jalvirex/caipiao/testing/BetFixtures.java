package com.jalvirex.caipiao.testing;

import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Matches, a clean pick state and decrypted orders for the betting tests. */
public class BetFixtures {

	/** A match with the fields the pages read; each test sets the odds it needs. */
	public static GameInfo game(String id) {
		GameInfo g = new GameInfo();
		g.event_id = id;
		g.home_team = "主" + id;
		g.guest_team = "客" + id;
		g.sort = id;
		return g;
	}

	/**
	 * Lists no match in any family, which prunes the picks earlier tests left in the shared maps,
	 * and runs the app's AsyncTasks on the calling thread (StubBackend.idle() delivers results).
	 */
	public static void reset() {
		OperationDataManager m = OperationDataManager.getInstance();
		m.setMixtureGroup1(new ArrayList<GameInfo>(), false);
		m.setMixtureGroup2(new ArrayList<GameInfo>(), false);
		m.setMixtureGroup3(new ArrayList<GameInfo>(), false);
		m.clearGuessWinInfoMap();
		XSHApplication.singlePassMode = 0;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The order a builder encrypted for cart/pay, as JSON. */
	public static JSONObject decrypt(String payload) throws JSONException {
		return new JSONObject(DesUtils.decrypt3DES(payload));
	}
}
