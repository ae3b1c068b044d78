/*
 * Keeps one process-wide in-memory cache of match, selection, schedule, live-score and order data,
 * all held in static fields behind a lazily created single instance. Each of the three GameInfo
 * groups is stored twice, as a list in server order and as a map keyed by event_id.
 * setMixtureGroupN replaces both and then prunes the per-play selection maps, so that only
 * event_ids still in the matching group survive. The football and basketball schedule setters
 * carry highlight flags over from the previous snapshot before replacing it, and live pushes then
 * patch the cached entries field by field. Getters hand out the live collections themselves, so
 * callers that change a returned list change the cache. clearAllCaches empties the collections but
 * leaves the single-object fields in place.
 */
package com.jalvirex.caipiao.operation;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.operation.entity.LotteryDXFPassInfo;
import com.jalvirex.caipiao.operation.entity.LotteryGoalsInfo;
import com.jalvirex.caipiao.operation.entity.LotteryGuessWinInfo;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.CollectLotteryResponse.OrderInfo.CollectLottery;
import com.jalvirex.caipiao.response.CompanyListResponse;
import com.jalvirex.caipiao.response.GroupResponse;
import com.jalvirex.caipiao.response.GuessWinResponse.GuessWinInfo;
import com.jalvirex.caipiao.response.GuessWinResponse.WinInfo;
import com.jalvirex.caipiao.response.MatchesResponse;
import com.jalvirex.caipiao.response.MatchesResponse.Items;
import com.jalvirex.caipiao.response.MemberOrderResponse.MemberOrderInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.response.MyLotteryResponse.OrderLotteryInfo;
import com.jalvirex.caipiao.response.MyPresentResponse.MyPresent;
import com.jalvirex.caipiao.response.OddDetailResponse.OddDetail;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse.OrderStakeDetail;
import com.jalvirex.caipiao.response.RoomListResponse.RoomResponse;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleBasketballResponse.MessageResBasketball;
import com.jalvirex.caipiao.response.ScheduleResponse.MessageRes;
import com.jalvirex.caipiao.response.ScheduleResponse.MessageRes.Schedule;
import com.jalvirex.caipiao.response.SquareResponse.SquareInfo;
import com.jalvirex.caipiao.response.TransacationResponse.Transacation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every collection below is static, so all state lives at class level, and the instance from
 * getInstance only supplies the methods and the preferences handle.
 */
public class OperationDataManager {

	/**
	 * Stored and returned only; no method in this class reads it to change what it does.
	 */
	public enum LoadState{
		LOADNOSTART,LOADSTART,LOADING,LOADEND
	}

	/**
	 * Starts as LOADEND, so until a caller sets another value the cache reports no load in
	 * progress.
	 */
	private LoadState loadState = LoadState.LOADEND;

	public void setLoadState(LoadState loadState) {
		this.loadState = loadState;
	}

	public LoadState getLoadState() {
		return loadState;
	}

	/**
	 * Created on the first getInstance call and then reused; the constructor is private, so that
	 * call is the only way to get an instance.
	 */
	private static OperationDataManager instance;

	private OperationDataManager() {

	}

	/**
	 * The first call builds the instance and every later call returns that same object.
	 */
	public static OperationDataManager getInstance(){
		if (instance == null) {
			instance = new OperationDataManager();
		}
		return instance;
	}

	/**
	 * Read only by the sort methods, through the int key "type1", which defaults to 0 when absent;
	 * it is resolved from XSHApplication.instance while the instance is built, so that application
	 * object must exist first.
	 */
	SharedPreferences preferences = XSHApplication.instance.getSharedPreferences( "set0_prefer",Context.MODE_PRIVATE );

	/**
	 * Group 1: the list keeps the order the caller supplied and the map gives event_id lookup;
	 * setMixtureGroup1 rebuilds the two together, so they always hold the same GameInfo objects.
	 */
	private static List<GameInfo> mixtureGroup1List = new ArrayList<GameInfo>();
	private static ConcurrentHashMap<String, GameInfo> mixtureGroup1Map = new ConcurrentHashMap<String, GameInfo>();

	/**
	 * Group 2, kept in step by setMixtureGroup2 in the same way as group 1.
	 */
	private static List<GameInfo> mixtureGroup2List = new ArrayList<GameInfo>();
	private static ConcurrentHashMap<String, GameInfo> mixtureGroup2Map = new ConcurrentHashMap<String, GameInfo>();

	/**
	 * Group 3, kept in step by setMixtureGroup3; the dxf, sfc and basketball selection maps are
	 * pruned against its map.
	 */
	private static List<GameInfo> mixtureGroup3List = new ArrayList<GameInfo>();
	private static ConcurrentHashMap<String, GameInfo> mixtureGroup3Map = new ConcurrentHashMap<String, GameInfo>();

	/**
	 * A single GuessWinInfo object, replaced whole by setGuessWinInfo; clearAllCaches does not
	 * reset it.
	 */
	private static GuessWinInfo guessWinInfo = new GuessWinInfo();

	/**
	 * Selection state per event_id for groups 1 to 3; prunePassInfos checks each map against the
	 * map of the group with the same number.
	 */
	private static ConcurrentHashMap<String, LotteryMixturePassInfo> mixturePassInfoMap1 = new ConcurrentHashMap<String, LotteryMixturePassInfo>();
	private static ConcurrentHashMap<String, LotteryMixturePassInfo> mixturePassInfoMap2 = new ConcurrentHashMap<String, LotteryMixturePassInfo>();
	private static ConcurrentHashMap<String, LotteryMixturePassInfo> mixturePassInfoMap3 = new ConcurrentHashMap<String, LotteryMixturePassInfo>();


	/**
	 * Pruned only when group 3 is refreshed, against mixtureGroup3Map.
	 */
	private static ConcurrentHashMap<String, LotteryDXFPassInfo> dxfPassInfoMap = new ConcurrentHashMap<String, LotteryDXFPassInfo>();
	/**
	 * Pruned only when group 1 is refreshed, against mixtureGroup1Map.
	 */
	private static ConcurrentHashMap<String, LotteryScoreInfo> scoreInfoMap = new ConcurrentHashMap<String, LotteryScoreInfo>();

	/**
	 * No prune method touches this map; entries leave it only through clearGuessWinInfoMap or
	 * clearAllCaches.
	 */
	private static ConcurrentHashMap<String, LotteryGuessWinInfo> guessWinInfoMap = new ConcurrentHashMap<String, LotteryGuessWinInfo>();
	/**
	 * Pruned only when group 1 is refreshed.
	 */
	private static ConcurrentHashMap<String, LotteryGoalsInfo> goalsInfoMap = new ConcurrentHashMap<String, LotteryGoalsInfo>();
	/**
	 * Pruned against group 1, while sfcInfoMap on the next line is pruned against group 3; both go
	 * through pruneHalfAndSfcInfos.
	 */
	private static ConcurrentHashMap<String, LotteryHalfInfo> halfInfoMap = new ConcurrentHashMap<String, LotteryHalfInfo>();
	private static ConcurrentHashMap<String, LotterySFCInfo> sfcInfoMap = new ConcurrentHashMap<String, LotterySFCInfo>();
	/**
	 * Group 1 entries; group 3 entries go to basketballAllInfoMap on the next line. Each put
	 * method stores its entry with status 1.
	 */
	private static ConcurrentHashMap<String, LotteryAllInfo> allInfoMap = new ConcurrentHashMap<String, LotteryAllInfo>();
	private static ConcurrentHashMap<String, LotteryBasketBallAllInfo> basketballAllInfoMap = new ConcurrentHashMap<String, LotteryBasketBallAllInfo>();

	/**
	 * Paged order lists: the add methods append to them and clearOrderLists empties them;
	 * getOrderLotteryInfos picks lists 1 to 3 by type and the default list for any other type.
	 */
	private static List<OrderLotteryInfo> defaultOrderLotteryInfos = new ArrayList<OrderLotteryInfo>();
	private static List<OrderLotteryInfo> orderLotteryInfos1 = new ArrayList<OrderLotteryInfo>();
	private static List<OrderLotteryInfo> orderLotteryInfos2 = new ArrayList<OrderLotteryInfo>();
	private static List<OrderLotteryInfo> orderLotteryInfos3 = new ArrayList<OrderLotteryInfo>();
	private static List<GroupResponse.OrderLotteryInfo> groupOrderLotteryInfos = new ArrayList<GroupResponse.OrderLotteryInfo>();
	private static List<MyPresent> presents = new ArrayList<MyPresent>();
	private static List<Transacation> transactions = new ArrayList<Transacation>();
	private static List<CollectLottery> collectLotteries = new ArrayList<CollectLottery>();
	/**
	 * Picked by getMemberOrders: 1 and 2 map to their own lists, and any other type uses the
	 * default list.
	 */
	private static List<MemberOrderInfo> defaultMemberOrders = new ArrayList<MemberOrderInfo>();
	private static List<MemberOrderInfo> memberOrders1 = new ArrayList<MemberOrderInfo>();
	private static List<MemberOrderInfo> memberOrders2 = new ArrayList<MemberOrderInfo>();

	private static List<SquareInfo> squares = new ArrayList<SquareInfo>();

	/**
	 * The last football schedule snapshot. scheduleMap holds the same Schedule objects keyed by
	 * mid, so a patch made through the map shows in the list that getSchedulesByDate returns.
	 */
	private static MessageRes scheduleMessage;
	private static ConcurrentHashMap<String, Schedule> scheduleMap = new ConcurrentHashMap<String, Schedule>();

	/**
	 * The last basketball snapshot, with basketballScheduleMap keyed by ScheduleBasketball.id over
	 * the same objects.
	 */
	private static MessageResBasketball basketballMessage;
	private static ConcurrentHashMap<String, ScheduleBasketball> basketballScheduleMap = new ConcurrentHashMap<String, ScheduleBasketball>();

	/**
	 * Live match rows; matchesMap is rebuilt from the list by setMatchesList, and
	 * toMatchItemFromBasketball writes new scores back into its entries.
	 */
	private static List<Items> matchesList = new ArrayList<Items>();
	private static ConcurrentHashMap<String, Items> matchesMap = new ConcurrentHashMap<String, Items>();

	private static List<CompanyListResponse.Company> companies1 = new ArrayList<CompanyListResponse.Company>();
	private static List<CompanyListResponse.Company> companies2 = new ArrayList<CompanyListResponse.Company>();

	private static List<OddDetail> oddDetails = new ArrayList<OddDetail>();

	private static List<ArrayList<String>> stringLists = new ArrayList<ArrayList<String>>();

	private static List<RoomResponse> rooms = new ArrayList<RoomResponse>();

	/**
	 * A single object, replaced by setOrderStakeDetail; clearAllCaches leaves it in place.
	 */
	private static OrderStakeDetail orderStakeDetail;

	/**
	 * Wraps the GameInfo in a new LotteryMixturePassInfo and stores it under data.event_id. Any
	 * entry already stored for that event_id is replaced, so the selections it held are lost; a
	 * null event_id makes ConcurrentHashMap throw.
	 */
	public void putMixturePassInfo1( GameInfo data ) {
		LotteryMixturePassInfo mixturePassInfo1 = new LotteryMixturePassInfo(data);
		mixturePassInfoMap1.put(data.event_id, mixturePassInfo1);
	}

	public LotteryMixturePassInfo getMixturePassInfo1(String event_id) {
		return mixturePassInfoMap1.get(event_id);
	}

	public boolean containsMixturePassInfo1(String event_id) {
		return mixturePassInfoMap1.containsKey(event_id);
	}

	/**
	 * Returns the live map, so removals made by callers act on the cache directly.
	 */
	public ConcurrentHashMap<String, LotteryMixturePassInfo> getMixturePassInfoMap1() {
		return mixturePassInfoMap1;
	}

	/**
	 * Merges entries as given, without checking them against mixtureGroup1Map; the next refresh of
	 * group 1 removes keys that are not in the group.
	 */
	public void putAllMixturePassInfo1( Map<String, LotteryMixturePassInfo> m) {
		mixturePassInfoMap1.putAll(m);
	}

	/**
	 * Same wrapping and replacement rules as putMixturePassInfo1, applied to the group 2 map.
	 */
	public void putMixturePassInfo2( GameInfo data ) {
		LotteryMixturePassInfo mixturePassInfo1 = new LotteryMixturePassInfo(data);
		mixturePassInfoMap2.put(data.event_id, mixturePassInfo1);
	}

	public LotteryMixturePassInfo getMixturePassInfo2(String event_id) {
		return mixturePassInfoMap2.get(event_id);
	}

	public boolean containsMixturePassInfo2(String event_id) {
		return mixturePassInfoMap2.containsKey(event_id);
	}

	public ConcurrentHashMap<String, LotteryMixturePassInfo> getMixturePassInfoMap2() {
		return mixturePassInfoMap2;
	}

	/**
	 * Keys are not checked against group 2 here; refreshPassInfos(2) prunes them later.
	 */
	public void putAllMixturePassInfo2( Map<String, LotteryMixturePassInfo> m) {
		mixturePassInfoMap2.putAll(m);
	}

	/**
	 * Same wrapping and replacement rules, applied to the group 3 map.
	 */
	public void putMixturePassInfo3( GameInfo data ) {
		LotteryMixturePassInfo mixturePassInfo1 = new LotteryMixturePassInfo(data);
		mixturePassInfoMap3.put(data.event_id, mixturePassInfo1);
	}

	public LotteryMixturePassInfo getMixturePassInfo3(String event_id) {
		return mixturePassInfoMap3.get(event_id);
	}

	public boolean containsMixturePassInfo3(String event_id) {
		return mixturePassInfoMap3.containsKey(event_id);
	}

	public ConcurrentHashMap<String, LotteryMixturePassInfo> getMixturePassInfoMap3() {
		return mixturePassInfoMap3;
	}

	/**
	 * Keys are not checked against group 3 here; refreshPassInfos(3) prunes them later.
	 */
	public void putAllMixturePassInfo3( Map<String, LotteryMixturePassInfo> m) {
		mixturePassInfoMap3.putAll(m);
	}

	/**
	 * Each prune method acts only on the type values it handles and ignores the rest. Type 1
	 * prunes the pass, goals, half, score and all-info maps; type 2 prunes only
	 * mixturePassInfoMap2; type 3 prunes the pass, sfc, dxf and basketball all-info maps. Callers
	 * run this after the group map has been rebuilt, because every check reads that map.
	 */
	private void refreshPassInfos(int type) {
		//刷新基本赛事信息列表
		prunePassInfos(type);
		//刷新总进球列表
		pruneGoalsInfos(type);
		//刷新半全场和胜负彩列表
		pruneHalfAndSfcInfos(type);
		//刷新比分信息列表
		pruneScoreInfos(type);
		// Only type 3 has an effect here.
		pruneDxfPassInfos(type);
		//刷新混合投注信息列表
		pruneAllInfos(type);
	}

	/**
	 * Removes only stale entries and never adds new ones. For example, if mixturePassInfoMap1
	 * holds A and B and mixtureGroup1Map holds A and C, then B is dropped, A keeps its selections,
	 * and C gets no entry. Type values other than 1 to 3 do nothing.
	 */
	public void prunePassInfos(int type) {
		if (type == 1) {
			// ConcurrentHashMap iterators are weakly consistent and support remove, so deleting
			// entries while iterating throws no ConcurrentModificationException.
			Iterator<Entry<String, LotteryMixturePassInfo>> iterator = mixturePassInfoMap1.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryMixturePassInfo> entry = iterator.next();
				if (!mixtureGroup1Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		} else if (type == 2) {
			Iterator<Entry<String, LotteryMixturePassInfo>> iterator = mixturePassInfoMap2.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryMixturePassInfo> entry = iterator.next();
				if (!mixtureGroup2Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		} else if (type == 3) {
			Iterator<Entry<String, LotteryMixturePassInfo>> iterator = mixturePassInfoMap3.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryMixturePassInfo> entry = iterator.next();
				if (!mixtureGroup3Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Empties only the selection map; group 1 itself stays as it is.
	 */
	public void clearMixturePassInfoMap1() {
		mixturePassInfoMap1.clear();
	}

	public void clearMixturePassInfoMap2() {
		mixturePassInfoMap2.clear();
	}

	public void clearMixturePassInfoMap3() {
		mixturePassInfoMap3.clear();
	}

	/**
	 * Wraps and stores under data.event_id, replacing any earlier entry for that event.
	 */
	public void putDxfPassInfo( GameInfo data ) {
		LotteryDXFPassInfo dxfPassInfo = new LotteryDXFPassInfo(data);
		dxfPassInfoMap.put(data.event_id, dxfPassInfo);
	}

	public LotteryDXFPassInfo getDxfPassInfo(String event_id) {
		return dxfPassInfoMap.get(event_id);
	}

	public boolean containsDxfPassInfo(String event_id) {
		return dxfPassInfoMap.containsKey(event_id);
	}

	public ConcurrentHashMap<String, LotteryDXFPassInfo> getDxfPassInfoMap() {
		return dxfPassInfoMap;
	}

	public void putAllDxfPassInfo( Map<String, LotteryDXFPassInfo> m) {
		dxfPassInfoMap.putAll(m);
	}

	/**
	 * Prunes only when type is 3; removes each dxf entry whose event_id is no longer in
	 * mixtureGroup3Map.
	 */
	public void pruneDxfPassInfos(int type) {
		if (type == 3) {
			Iterator<Entry<String, LotteryDXFPassInfo>> iterator = dxfPassInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryDXFPassInfo> entry = iterator.next();
				if (!mixtureGroup3Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		}
	}

	public void clearDxfPassInfoMap() {
		dxfPassInfoMap.clear();
	}

	public void clearMixtureGroup1List() {
		mixtureGroup1List.clear();
	}

	/**
	 * Synchronized on the instance. The parameter shadows the static field, so the class-qualified
	 * name refers to the cache. The argument must not be the cached list itself, which
	 * getMixtureGroup1Sorted returns, because clearing first would empty it before addAll. If an
	 * event_id appears twice, the list keeps both items while the map keeps the later one.
	 */
	public synchronized void setMixtureGroup1( List<GameInfo> mixtureGroup1List,boolean isMix ) {
		clearMixtureGroup1List();
		OperationDataManager.mixtureGroup1List.addAll(mixtureGroup1List);
		int size = mixtureGroup1List.size();
		mixtureGroup1Map.clear();
		for( int i = 0; i < size; i++ ) {
			mixtureGroup1Map.put(mixtureGroup1List.get(i).event_id, mixtureGroup1List.get(i));
		}
		// Runs after the map has been rebuilt, since pruning keeps only the keys now present in
		// mixtureGroup1Map.
		refreshPassInfos(1);

		// Only when isMix is true is the list handed to LotteryCacheStore; otherwise the update
		// stays in memory.
		if (isMix) {
			LotteryCacheStore.saveJingcaiPasses(mixtureGroup1List);
		}
	}

	public GameInfo getMixtureGroup1Game(String event_id) {
		return mixtureGroup1Map.get(event_id);
	}

	/**
	 * Passes the cached list itself, not a copy, to the sort and returns that same list, so the
	 * stored order changes and later calls such as getMixtureGroup1Ids see the new order.
	 */
	public List<GameInfo> getMixtureGroup1Sorted() {

		return sortByCloseSaleTime(mixtureGroup1List);
	}

	/**
	 * Collects the ids in the current order of the cached list, which depends on any sort that has
	 * been run on it.
	 */
	public List<String> getMixtureGroup1Ids() {
		List<String> ids = new ArrayList<String>();
		int size = mixtureGroup1List.size();
		for( int i=0; i<size; i++ ) {
			ids.add(mixtureGroup1List.get(i).event_id);
		}
		return ids;
	}

	/**
	 * "type1" set to 0 or absent gives sortGameInfos on "start_sale_week_no"; 1 gives
	 * league_priority ascending; any other value returns the list unsorted. The same list object
	 * comes back to the caller.
	 */
	public List<GameInfo> sortGroup1Default(List<GameInfo> list) {

		if (preferences.getInt("type1",0) == 0){
			CommonUtils.sortGameInfos(list,"start_sale_week_no");
		} else if (preferences.getInt("type1",0) == 1){
			CommonUtils.sortByField(list,"league_priority","ASC");

		}

		return list;
	}

	/**
	 * Ascending by "start_sale_date"; returns the list it was given.
	 */
	public List<GameInfo> sortByStartSaleDate(List<GameInfo> list) {
		CommonUtils.sortByField(list,"start_sale_date","ASC");
		return list;
	}

	/**
	 * Ascending by "date"; the same call as sortGroup2ByDate.
	 */
	public List<GameInfo> sortByDate(List<GameInfo> list) {
		CommonUtils.sortByField(list,"date","ASC");
		return list;
	}

	/**
	 * The same preference switch as sortGroup1Default, but mode 0 sorts on "no" instead of
	 * "start_sale_week_no".
	 */
	public List<GameInfo> sortGroup1ByNo(List<GameInfo> list) {

		if (preferences.getInt("type1",0) == 0){
			CommonUtils.sortGameInfos(list,"no");
		} else if (preferences.getInt("type1",0) == 1){
			CommonUtils.sortByField(list,"league_priority","ASC");

		}

		return list;
	}

	/**
	 * Ascending by "close_sale_time"; the three getMixtureGroupNSorted methods use this on their
	 * cached lists.
	 */
	public List<GameInfo> sortByCloseSaleTime(List<GameInfo> list) {

		CommonUtils.sortByField(list,"close_sale_time","ASC");
		return list;
	}

	public void clearMixtureGroup2List() {
		mixtureGroup2List.clear();
	}

	/**
	 * Same replace, index and prune order as setMixtureGroup1, with group 2 maps. isDemo true
	 * sends the list to saveBdPasses, and the same rule about not passing the cached list applies.
	 */
	public synchronized void setMixtureGroup2( List<GameInfo> mixtureGroup2List,boolean isDemo ) {
		clearMixtureGroup2List();
		OperationDataManager.mixtureGroup2List.addAll(mixtureGroup2List);
		int size = mixtureGroup2List.size();
		mixtureGroup2Map.clear();
		for( int i = 0; i < size; i++ ) {
			mixtureGroup2Map.put(mixtureGroup2List.get(i).event_id, mixtureGroup2List.get(i));
		}
		// Among the prune methods, only prunePassInfos acts on type 2, so only mixturePassInfoMap2
		// is trimmed here.
		refreshPassInfos(2);
		if (isDemo) {
			LotteryCacheStore.saveBdPasses(mixtureGroup2List);
		}
	}

	public GameInfo getMixtureGroup2Game(String event_id) {
		return mixtureGroup2Map.get(event_id);
	}

	/**
	 * Sorts the cached group 2 list in place and returns it.
	 */
	public List<GameInfo> getMixtureGroup2Sorted() {
		return sortByCloseSaleTime(mixtureGroup2List);
	}

	public List<GameInfo> sortGroup2ByDate(List<GameInfo> list) {
		CommonUtils.sortByField(list,"date","ASC");
		return list;
	}

	/**
	 * Reads the same "type1" key as the group 1 sorts, so one stored setting drives both groups.
	 */
	public List<GameInfo> sortGroup2ByNo(List<GameInfo> list) {

		if (preferences.getInt("type1",0) == 0){
			CommonUtils.sortGameInfos(list,"no");
		} else if (preferences.getInt("type1",0) == 1){
			CommonUtils.sortByField(list,"league_priority","ASC");

		}
		return list;
	}

	public void clearMixtureGroup3List() {
		mixtureGroup3List.clear();
	}

	/**
	 * Same replace, index and prune order as setMixtureGroup1, with group 3 maps. isDemo true
	 * sends the list to saveBasketballPasses.
	 */
	public synchronized void setMixtureGroup3( List<GameInfo> mixtureGroup3List,boolean isDemo ) {
		clearMixtureGroup3List();
		OperationDataManager.mixtureGroup3List.addAll(mixtureGroup3List);
		int size = mixtureGroup3List.size();
		mixtureGroup3Map.clear();
		for( int i = 0; i < size; i++ ) {
			mixtureGroup3Map.put(mixtureGroup3List.get(i).event_id, mixtureGroup3List.get(i));
		}
		// Type 3 trims the pass, sfc, dxf and basketball all-info maps against mixtureGroup3Map.
		refreshPassInfos(3);
		if (isDemo) {
			LotteryCacheStore.saveBasketballPasses(mixtureGroup3List);
		}
	}

	public GameInfo getMixtureGroup3Game(String event_id) {
		return mixtureGroup3Map.get(event_id);
	}

	/**
	 * Sorts the cached group 3 list in place by close_sale_time.
	 */
	public List<GameInfo> getMixtureGroup3Sorted() {
		return sortByCloseSaleTime(mixtureGroup3List);
	}

	/**
	 * Stores the object as given, null included; the earlier value is simply dropped.
	 */
	public void setGuessWinInfo( GuessWinInfo data ) {
		if (guessWinInfo != null) {
			guessWinInfo = null;
		}


		guessWinInfo = data;
	}

	public GuessWinInfo getGuessWinInfo() {
		return guessWinInfo;
	}

	/**
	 * Wraps the WinInfo and keys it by its event_id, replacing any earlier entry for that event.
	 */
	public void putGuessWinInfo( WinInfo data ) {
		LotteryGuessWinInfo lotteryGuessWinInfo = new LotteryGuessWinInfo(data);
		guessWinInfoMap.put(data.event_id, lotteryGuessWinInfo);
	}

	public LotteryGuessWinInfo getLotteryGuessWinInfo(String event_id) {
		return guessWinInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotteryGuessWinInfo> getGuessWinInfoMap() {
		return guessWinInfoMap;
	}

	public boolean containsGuessWinInfo(String event_id) {
		return guessWinInfoMap.containsKey(event_id);
	}

	public void clearGuessWinInfoMap() {
		guessWinInfoMap.clear();
	}

	/**
	 * Builds a fresh LotteryScoreInfo, so any selections held by an earlier entry for the same
	 * event are discarded.
	 */
	public void putScoreInfo( GameInfo data ) {
		LotteryScoreInfo scoreInfo = new LotteryScoreInfo(data);
		scoreInfoMap.put(data.event_id, scoreInfo);
	}

	/**
	 * Stores the given object as it is, keeping its state, under getPlayInfo().event_id;
	 * getPlayInfo() must return a non-null value.
	 */
	public void putScoreInfoEntry( LotteryScoreInfo scoreInfo){
		scoreInfoMap.put(scoreInfo.getPlayInfo().event_id,scoreInfo);
	}

	public LotteryScoreInfo getScoreInfo(String event_id) {
		return scoreInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotteryScoreInfo> getScoreInfoMap() {
		return scoreInfoMap;
	}

	public void putAllScoreInfo( Map<String, LotteryScoreInfo> m) {
		scoreInfoMap.putAll(m);
	}

	public boolean containsScoreInfo(String event_id) {
		return scoreInfoMap.containsKey(event_id);
	}

	/**
	 * Prunes only when type is 1, against mixtureGroup1Map.
	 */
	public void pruneScoreInfos(int type) {
		if (type == 1) {
			Iterator<Entry<String, LotteryScoreInfo>> iterator = scoreInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryScoreInfo> entry = iterator.next();
				if (!mixtureGroup1Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		}
	}

	public void clearScoreInfoMap() {
		scoreInfoMap.clear();
	}

	/**
	 * Builds a fresh wrapper and replaces any earlier entry for the event.
	 */
	public void putGoalsInfo( GameInfo data ) {
		LotteryGoalsInfo goalsInfo = new LotteryGoalsInfo(data);
		goalsInfoMap.put(data.event_id, goalsInfo);
	}

	public LotteryGoalsInfo getGoalsInfo(String event_id) {
		return goalsInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotteryGoalsInfo> getGoalsInfoMap() {
		return goalsInfoMap;
	}

	public void putAllGoalsInfo( Map<String, LotteryGoalsInfo> m) {
		goalsInfoMap.putAll(m);
	}

	public boolean containsGoalsInfo(String event_id) {
		return goalsInfoMap.containsKey(event_id);
	}

	/**
	 * Prunes only when type is 1.
	 */
	public void pruneGoalsInfos(int type) {
		if (type == 1) {
			Iterator<Entry<String, LotteryGoalsInfo>> iterator = goalsInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryGoalsInfo> entry = iterator.next();
				if (!mixtureGroup1Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		}
	}

	public void clearGoalsInfoMap() {
		goalsInfoMap.clear();
	}

	/**
	 * Builds a fresh wrapper; putHalfInfoEntry on the next method stores a caller's object
	 * instead.
	 */
	public void putHalfInfo( GameInfo data ) {
		LotteryHalfInfo halfInfo = new LotteryHalfInfo(data);
		halfInfoMap.put(data.event_id, halfInfo);
	}

	/**
	 * Keeps the caller's object and its state, keyed by getPlayInfo().event_id.
	 */
	public void putHalfInfoEntry( LotteryHalfInfo halfInfo ){
		halfInfoMap.put(halfInfo.getPlayInfo().event_id, halfInfo);
	}

	public LotteryHalfInfo getHalfInfo(String event_id) {
		return halfInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotteryHalfInfo> getHalfInfoMap() {
		return halfInfoMap;
	}

	public void putAllHalfInfo( Map<String, LotteryHalfInfo> m) {
		halfInfoMap.putAll(m);
	}

	public boolean containsHalfInfo(String event_id) {
		return halfInfoMap.containsKey(event_id);
	}

	/**
	 * Builds a fresh wrapper keyed by data.event_id.
	 */
	public void putSfcInfo( GameInfo data ) {
		LotterySFCInfo sfcInfo = new LotterySFCInfo(data);
		sfcInfoMap.put(data.event_id, sfcInfo);
	}

	/**
	 * Keeps the caller's object, keyed by getPlayInfo().event_id.
	 */
	public void putSfcInfoEntry( LotterySFCInfo sfcInfo) {
		sfcInfoMap.put(sfcInfo.getPlayInfo().event_id, sfcInfo);
	}

	public LotterySFCInfo getSfcInfo(String event_id) {
		return sfcInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotterySFCInfo> getSfcInfoMap() {
		return sfcInfoMap;
	}

	public void putAllSfcInfo( Map<String, LotterySFCInfo> m) {
		sfcInfoMap.putAll(m);
	}

	public boolean containsSfcInfo(String event_id) {
		return sfcInfoMap.containsKey(event_id);
	}

	/**
	 * Type 1 prunes only the half map, against group 1; type 3 prunes only the sfc map, against
	 * group 3; type 2 does nothing.
	 */
	public void pruneHalfAndSfcInfos(int type) {
		if (type == 1) {
			Iterator<Entry<String, LotteryHalfInfo>> iterator = halfInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryHalfInfo> entry = iterator.next();
				if (!mixtureGroup1Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		} else if (type == 3) {
			Iterator<Entry<String, LotterySFCInfo>> iterator = sfcInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotterySFCInfo> entry = iterator.next();
				if (!mixtureGroup3Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		}
	}

	public void clearHalfInfoMap() {
		halfInfoMap.clear();
	}

	public void clearSfcInfoMap() {
		sfcInfoMap.clear();
	}

	/**
	 * Sets status 1 on the new wrapper before it is stored, so every entry added this way starts
	 * with that status.
	 */
	public void putAllInfo( GameInfo data ) {
		LotteryAllInfo allInfo = new LotteryAllInfo(data);
		allInfo.setStatus(1);
		allInfoMap.put(data.event_id, allInfo);
	}

	/**
	 * Forces status 1 on the caller's object, overwriting whatever status it had, before it is
	 * stored.
	 */
	public void putAllInfoEntry( LotteryAllInfo allInfo) {
		allInfo.setStatus(1);
		allInfoMap.put(allInfo.getPlayInfo().event_id, allInfo);
	}

	public LotteryAllInfo getAllInfo(String event_id) {
		return allInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotteryAllInfo> getAllInfoMap() {
		return allInfoMap;
	}

	/**
	 * Unlike the two put methods above, this merges entries without setting their status.
	 */
	public void putAllInfoMap( Map<String, LotteryAllInfo> m) {
		allInfoMap.putAll(m);
	}

	public boolean containsAllInfo(String event_id) {
		return allInfoMap.containsKey(event_id);
	}

	/**
	 * Same as putAllInfo, but for the basketball map, with status set to 1.
	 */
	public void putBasketballAllInfo( GameInfo data ) {
		LotteryBasketBallAllInfo allInfo = new LotteryBasketBallAllInfo(data);
		allInfo.setStatus(1);
		basketballAllInfoMap.put(data.event_id, allInfo);
	}

	/**
	 * Forces status 1 on the caller's object before it is stored.
	 */
	public void putBasketballAllInfoEntry( LotteryBasketBallAllInfo allInfo) {
		allInfo.setStatus(1);
		basketballAllInfoMap.put(allInfo.getPlayInfo().event_id, allInfo);
	}

	public LotteryBasketBallAllInfo getBasketballAllInfo(String event_id) {
		return basketballAllInfoMap.get(event_id);
	}

	public ConcurrentHashMap<String, LotteryBasketBallAllInfo> getBasketballAllInfoMap() {
		return basketballAllInfoMap;
	}

	/**
	 * Merges without touching status.
	 */
	public void putAllBasketballAllInfo( Map<String, LotteryBasketBallAllInfo> m) {
		basketballAllInfoMap.putAll(m);
	}

	public boolean containsBasketballAllInfo(String event_id) {
		return basketballAllInfoMap.containsKey(event_id);
	}

	/**
	 * Type 1 checks allInfoMap against group 1, type 3 checks basketballAllInfoMap against group
	 * 3, and the type 2 branch does nothing.
	 */
	public void pruneAllInfos(int type) {
		if (type == 1) {
			Iterator<Entry<String, LotteryAllInfo>> iterator = allInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryAllInfo> entry = iterator.next();
				if (!mixtureGroup1Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		} else if (type == 2) {
		} else if (type == 3) {
			Iterator<Entry<String, LotteryBasketBallAllInfo>> iterator = basketballAllInfoMap.entrySet().iterator();
			while( iterator.hasNext() ) {
				Entry<String, LotteryBasketBallAllInfo> entry = iterator.next();
				if (!mixtureGroup3Map.containsKey(entry.getKey())) {
					iterator.remove();
				}
			}
		}
	}

	public void clearAllInfoMap() {
		allInfoMap.clear();
	}

	public void clearBasketballAllInfoMap() {
		basketballAllInfoMap.clear();
	}

	public void clearSquares() {
		squares.clear();
	}

	/**
	 * Synchronized replace: clears and then appends. The argument must not be the list that
	 * getSquares returns, because clearing first would empty it.
	 */
	public synchronized void setSquares( List<SquareInfo> squares ) {
		clearSquares();
		OperationDataManager.squares.addAll(squares);
	}

	public List<SquareInfo> getSquares() {
		return squares;
	}

	/**
	 * Drops only the snapshot reference; scheduleMap is left alone here.
	 */
	public void clearScheduleMessage() {
		if (scheduleMessage != null) {
			scheduleMessage = null;
		}
	}

	/**
	 * The merge has to run first, while scheduleMap still indexes the previous snapshot. For
	 * example, if old mid "m1" had needHight true and hightTime 500, the new "m1" inherits both
	 * values. The map is then rebuilt by mid from the new list, and a null msg or msg.data throws
	 * at the first line.
	 */
	public void setScheduleMessage( MessageRes msg ) {
		mergeScheduleHighlightFlags(msg.data);
		clearScheduleMessage();
		OperationDataManager.scheduleMessage = msg;
		scheduleMap.clear();
		for( int i=0; i<scheduleMessage.data.size(); i++ ) {
			scheduleMap.put(scheduleMessage.data.get(i).mid, scheduleMessage.data.get(i));
		}
	}

	//合并高亮标识
	public void mergeScheduleHighlightFlags(List<Schedule> list) {

		// Copies the five flags only when the previous entry for that mid has needHight true;
		// otherwise the new entry keeps the values it arrived with. Mids not seen before are left
		// untouched.
		for (int i = 0; i < list.size(); i++) {
			Schedule schedule = scheduleMap.get(list.get(i).mid);
			if (schedule != null && schedule.needHight) {
				list.get(i).needHight = schedule.needHight;
				list.get(i).hightTime = schedule.hightTime;
				list.get(i).justFinish = schedule.justFinish;
				list.get(i).is_home = schedule.is_home;
				list.get(i).is_away = schedule.is_away;
			}
		}

	}

	/**
	 * Patches only a mid that is already cached, and ignores any other. Non-empty strings
	 * overwrite the stored value, while empty or null leave it. hightTime 0 means keep the stored
	 * value, but needHight and justFinish are always copied.
	 */
	public synchronized void updateSchedule( Schedule schedule ) {
		Schedule scheduleOrigin = scheduleMap.get(schedule.getMid());
		if (scheduleOrigin != null) {
			if ((schedule.getEvent_no() != null) && (!"".equals(schedule.getEvent_no()))) {

			}
			if ((schedule.getStart_time() != null) && (!"".equals(schedule.getStart_time()))) {
				scheduleOrigin.setStart_time(schedule.getStart_time());
			}
			if ((schedule.getState() != null) && (!"".equals(schedule.getState()))) {
				// The state must parse as an int, or parseInt throws NumberFormatException. Below
				// 100 it is stored and both goal flags are cleared. 101 or 102 sets is_home, and
				// 103 or 104 sets is_away, without storing the state. Other values of 100 or more
				// change nothing: "102" leaves the stored state as it was but marks is_home.
				if (Integer.parseInt(schedule.getState()) < 100) {
					scheduleOrigin.setState(schedule.getState());

					scheduleOrigin.is_home = false;
					scheduleOrigin.is_away = false;
				} else if (Integer.parseInt(schedule.getState()) == 101 || Integer.parseInt(schedule.getState()) == 102) {
					scheduleOrigin.is_home = true;
					scheduleOrigin.is_away = false;
				} else if (Integer.parseInt(schedule.getState()) == 103 || Integer.parseInt(schedule.getState()) == 104) {
					scheduleOrigin.is_home = false;
					scheduleOrigin.is_away = true;
				}
			} else {
				scheduleOrigin.is_home = false;
				scheduleOrigin.is_away = false;
			}
			if ((schedule.getMt() != null) && (!"".equals(schedule.getMt()))) {
				scheduleOrigin.setMt(schedule.getMt());
			}
			if ((schedule.getHn() != null) && (!"".equals(schedule.getHn()))) {
				scheduleOrigin.setHn(schedule.getHn());
			}
			if ((schedule.getVn() != null) && (!"".equals(schedule.getVn()))) {
				scheduleOrigin.setVn(schedule.getVn());
			}
			if ((schedule.getHg() != null) && (!"".equals(schedule.getHg()))) {
				scheduleOrigin.setHg(schedule.getHg());
			}
			if ((schedule.getHhg() != null) && (!"".equals(schedule.getHhg()))) {
				scheduleOrigin.setHhg(schedule.getHhg());
			}
			if ((schedule.getVg() != null) && (!"".equals(schedule.getVg()))) {
				scheduleOrigin.setVg(schedule.getVg());
			}
			if ((schedule.getHvg() != null) && (!"".equals(schedule.getHvg()))) {
				scheduleOrigin.setHvg(schedule.getHvg());
			}
			if ((schedule.getT1RedCard() != null) && (!"".equals(schedule.getT1RedCard()))) {
				scheduleOrigin.setT1RedCard(schedule.getT1RedCard());
			}
			if ((schedule.getT2RedCard() != null) && (!"".equals(schedule.getT2RedCard()))) {
				scheduleOrigin.setT2RedCard(schedule.getT2RedCard());
			}
			if ((schedule.getT1YellowCard() != null) && (!"".equals(schedule.getT1YellowCard()))) {
				scheduleOrigin.setT1YellowCard(schedule.getT1YellowCard());
			}
			if ((schedule.getT2YellowCard() != null) && (!"".equals(schedule.getT2YellowCard()))) {
				scheduleOrigin.setT2YellowCard(schedule.getT2YellowCard());
			}
			if (schedule.hightTime != 0) {
			    scheduleOrigin.hightTime = schedule.hightTime;
			}
			scheduleOrigin.needHight = schedule.needHight;
			scheduleOrigin.justFinish = schedule.justFinish;
		}
	}

	/**
	 * Sets note_status to 1 on the cached entry; an unknown mid is ignored.
	 */
	public void markScheduleNoteRead( String mid ) {
		Schedule schedule = scheduleMap.get(mid);
		if (schedule != null) {
			schedule.note_status = 1;
		}
	}

	/**
	 * When isSameDay matches, this returns the cached list itself, so changes a caller makes alter
	 * the cache; otherwise it returns a new empty list.
	 */
	public List<Schedule> getSchedulesByDate( String requiredDate ) {
		if( scheduleMessage != null && TimeFormatter.isSameDay(scheduleMessage.date, requiredDate) ) {
			return scheduleMessage.data;
		}
		return new ArrayList<Schedule>();
	}

	private void clearBasketballMessage() {
		if (basketballMessage != null) {
			basketballMessage = null;
		}
	}

	/**
	 * Same order as setScheduleMessage: merge against the old basketballScheduleMap, then replace
	 * the snapshot, then re-index by id from msg.matches.
	 */
	public void setBasketballMessage( MessageResBasketball msg ) {
		mergeBasketballHighlightFlags(msg.matches);
		clearBasketballMessage();
		OperationDataManager.basketballMessage = msg;
		basketballScheduleMap.clear();
		for( int i=0; i<basketballMessage.matches.size(); i++ ) {
			basketballScheduleMap.put(basketballMessage.matches.get(i).id, basketballMessage.matches.get(i));
		}
	}

	public void mergeBasketballHighlightFlags(List<ScheduleBasketball> list) {

		// Copies the flags only when the previous entry with the same id has needHight true.
		for (int i = 0; i < list.size(); i++) {
			ScheduleBasketball scheduleBasketball = basketballScheduleMap.get(list.get(i).id);
			if (scheduleBasketball != null && scheduleBasketball.needHight) {
				list.get(i).needHight = scheduleBasketball.needHight;
				list.get(i).hightTime = scheduleBasketball.hightTime;
				list.get(i).justFinish = scheduleBasketball.justFinish;
				list.get(i).is_home = scheduleBasketball.is_home;
				list.get(i).is_away = scheduleBasketball.is_away;
			}
		}

	}

	/**
	 * Patches only an id that is already cached. Each non-empty string field overwrites the stored
	 * one, and status is kept only when it parses below 100. hightTime 0 keeps the stored value,
	 * while needHight and justFinish are always copied.
	 */
	public synchronized void updateBasketballMatch( ScheduleBasketball scheduleBasketball ) {
		ScheduleBasketball scheduleBasketballOrigin = basketballScheduleMap.get(scheduleBasketball.id);
		if (scheduleBasketballOrigin != null) {
			if ((scheduleBasketball.match_time != null) && (!"".equals(scheduleBasketball.match_time))) {
				scheduleBasketballOrigin.match_time = scheduleBasketball.match_time;
			}
			if ((scheduleBasketball.remain_time != null) && (!"".equals(scheduleBasketball.remain_time))) {
				scheduleBasketballOrigin.remain_time = scheduleBasketball.remain_time;
			}
			if ((scheduleBasketball.status != null) && (!"".equals(scheduleBasketball.status))) {
				if (Integer.parseInt(scheduleBasketball.status) < 100) {
					scheduleBasketballOrigin.status = scheduleBasketball.status;
				}
			}
			if ((scheduleBasketball.league_id != null) && (!"".equals(scheduleBasketball.league_id))) {
				scheduleBasketballOrigin.league_id = scheduleBasketball.league_id;
			}
			if ((scheduleBasketball.league_name != null) && (!"".equals(scheduleBasketball.league_name))) {
				scheduleBasketballOrigin.league_name = scheduleBasketball.league_name;
			}
			if ((scheduleBasketball.home_name != null) && (!"".equals(scheduleBasketball.home_name))) {
				scheduleBasketballOrigin.home_name = scheduleBasketball.home_name;
			}
			if ((scheduleBasketball.away_name != null) && (!"".equals(scheduleBasketball.away_name))) {
				scheduleBasketballOrigin.away_name = scheduleBasketball.away_name;
			}
			if ((scheduleBasketball.home_1st != null) && (!"".equals(scheduleBasketball.home_1st))) {
				scheduleBasketballOrigin.home_1st = scheduleBasketball.home_1st;
			}
			if ((scheduleBasketball.away_1st != null) && (!"".equals(scheduleBasketball.away_1st))) {
				scheduleBasketballOrigin.away_1st = scheduleBasketball.away_1st;
			}
			if ((scheduleBasketball.home_2nd != null) && (!"".equals(scheduleBasketball.home_2nd))) {
				scheduleBasketballOrigin.home_2nd = scheduleBasketball.home_2nd;
			}
			if ((scheduleBasketball.away_2nd != null) && (!"".equals(scheduleBasketball.away_2nd))) {
				scheduleBasketballOrigin.away_2nd = scheduleBasketball.away_2nd;
			}
			if ((scheduleBasketball.home_3rd != null) && (!"".equals(scheduleBasketball.home_3rd))) {
				scheduleBasketballOrigin.home_3rd = scheduleBasketball.home_3rd;
			}
			if ((scheduleBasketball.away_3rd != null) && (!"".equals(scheduleBasketball.away_3rd))) {
				scheduleBasketballOrigin.away_3rd = scheduleBasketball.away_3rd;
			}
			if ((scheduleBasketball.home_4th != null) && (!"".equals(scheduleBasketball.home_4th))) {
				scheduleBasketballOrigin.home_4th = scheduleBasketball.home_4th;
			}
			if ((scheduleBasketball.away_4th != null) && (!"".equals(scheduleBasketball.away_4th))) {
				scheduleBasketballOrigin.away_4th = scheduleBasketball.away_4th;
			}
			if ((scheduleBasketball.home_ot != null) && (!"".equals(scheduleBasketball.home_ot))) {
				scheduleBasketballOrigin.home_ot = scheduleBasketball.home_ot;
			}
			if ((scheduleBasketball.away_ot != null) && (!"".equals(scheduleBasketball.away_ot))) {
				scheduleBasketballOrigin.away_ot = scheduleBasketball.away_ot;
			}
			// The comparison must happen before the overwrite. Old "50" and new "52" set is_home;
			// new "50" clears it. With no stored score, any new score above 0 sets is_home, and
			// "0" clears it.
			if ((scheduleBasketball.home_score != null) && (!"".equals(scheduleBasketball.home_score))) {
				if (scheduleBasketballOrigin.home_score != null && !"".equals(scheduleBasketballOrigin.home_score)) {
					if (Integer.parseInt(scheduleBasketballOrigin.home_score) < Integer.parseInt(scheduleBasketball.home_score)) {
						scheduleBasketballOrigin.is_home = true;
					} else {
						scheduleBasketballOrigin.is_home = false;
					}
				} else {
					if (Integer.parseInt(scheduleBasketball.home_score) > 0) {
						scheduleBasketballOrigin.is_home = true;
					} else {
						scheduleBasketballOrigin.is_home = false;
					}
				}
				scheduleBasketballOrigin.home_score = scheduleBasketball.home_score;
			}
			// The same rule for is_away, compared against the stored away_score before it is
			// replaced.
			if ((scheduleBasketball.away_score != null) && (!"".equals(scheduleBasketball.away_score))) {
				if (scheduleBasketballOrigin.away_score != null && !"".equals(scheduleBasketballOrigin.away_score)) {
					if (Integer.parseInt(scheduleBasketballOrigin.away_score) < Integer.parseInt(scheduleBasketball.away_score)) {
						scheduleBasketballOrigin.is_away = true;
					} else {
						scheduleBasketballOrigin.is_away = false;
					}
				} else {
					if (Integer.parseInt(scheduleBasketball.away_score) > 0) {
						scheduleBasketballOrigin.is_away = true;
					} else {
						scheduleBasketballOrigin.is_away = false;
					}
				}
				scheduleBasketballOrigin.away_score = scheduleBasketball.away_score;
			}
			if ((scheduleBasketball.explain != null) && (!"".equals(scheduleBasketball.explain))) {
				scheduleBasketballOrigin.explain = scheduleBasketball.explain;
			}
			if ((scheduleBasketball.rf != null) && (!"".equals(scheduleBasketball.rf))) {
				scheduleBasketballOrigin.rf = scheduleBasketball.rf;
			}
			if ((scheduleBasketball.event_no != null) && (!"".equals(scheduleBasketball.event_no))) {
				scheduleBasketballOrigin.event_no = scheduleBasketball.event_no;
			}
			if (scheduleBasketball.hightTime != 0) {
                scheduleBasketballOrigin.hightTime = scheduleBasketball.hightTime;
            }
			scheduleBasketballOrigin.needHight = scheduleBasketball.needHight;
			scheduleBasketballOrigin.justFinish = scheduleBasketball.justFinish;
		}
	}

	/**
	 * Whether a pushed basketball match raises a cached home or away score, by the rule
	 * updateBasketballMatch uses for is_home and is_away; the cache is left to that method.
	 */
	public boolean updateWeekBasketball( ScheduleBasketball scheduleBasketball ) {
		ScheduleBasketball scheduleBasketballOrigin = basketballScheduleMap.get(scheduleBasketball.id);
		if (scheduleBasketballOrigin == null) {
			return false;
		}
		return isScoreRaised(scheduleBasketballOrigin.home_score, scheduleBasketball.home_score)
				|| isScoreRaised(scheduleBasketballOrigin.away_score, scheduleBasketball.away_score);
	}

	/**
	 * An empty new score never counts as raised. An empty old score counts as raised when the new
	 * one is above 0, so null then "0" gives false and null then "2" gives true. Otherwise the new
	 * score must be strictly higher than the old.
	 */
	private boolean isScoreRaised(String oldScore, String newScore) {
		if (newScore == null || "".equals(newScore)) {
			return false;
		}
		if (oldScore == null || "".equals(oldScore)) {
			return Integer.parseInt(newScore) > 0;
		}
		return Integer.parseInt(oldScore) < Integer.parseInt(newScore);
	}

	/**
	 * Returns the cached list itself when the dates match, and a new empty list otherwise.
	 */
	public List<ScheduleBasketball> getBasketballMatchesByDate( String requiredDate ) {
		if( basketballMessage != null && TimeFormatter.isSameDay(basketballMessage.date, requiredDate) ) {
			return basketballMessage.matches;
		}
		return new ArrayList<ScheduleBasketball>();
	}

	public void clearMatchesList() {
		matchesList.clear();
	}

	/**
	 * The parameter shadows the static list, so the class-qualified name is needed. The map is
	 * built from the cached list after addAll, and a repeated id keeps the later item.
	 */
	public void setMatchesList( List<MatchesResponse.Items> matchesList ) {
		clearMatchesList();
		OperationDataManager.matchesList.addAll(matchesList);
		matchesMap.clear();
		for( int i=0; i<OperationDataManager.matchesList.size(); i++ ) {
			matchesMap.put(OperationDataManager.matchesList.get(i).id, OperationDataManager.matchesList.get(i));
		}
	}

	/**
	 * Builds a fresh Items from a basketball update. The cached Items in matchesMap is used only
	 * for score comparison, and it receives the new scores. An id missing from matchesMap counts
	 * as having no score yet. In the cached item "-" stands for no score yet, unlike the
	 * empty string checked on ScheduleBasketball.
	 */
	public synchronized Items toMatchItemFromBasketball( ScheduleBasketball scheduleBasketball, boolean isShouldUpdateState ) {
		// Fields that the update leaves empty keep the defaults of a new Items, not the cached
		// row's values.
		Items item = new Items();
		Items originalItem = matchesMap.get(scheduleBasketball.id);
		if (item != null) {
			if ((scheduleBasketball.id != null) && (!"".equals(scheduleBasketball.id))) {
				item.id = scheduleBasketball.id;
			}
			if ((scheduleBasketball.event_no != null) && (!"".equals(scheduleBasketball.event_no))) {
				item.event_no = scheduleBasketball.event_no;
			}
			if ((scheduleBasketball.status != null) && (!"".equals(scheduleBasketball.status))) {
				// Status is copied only when isShouldUpdateState is true and the value parses
				// below 100; otherwise the new item carries no status.
				if (isShouldUpdateState) {
					if (Integer.parseInt(scheduleBasketball.status) < 100) {
						item.status = scheduleBasketball.status;
					}
				}
			}
			// Copied even when null or empty, unlike the guarded fields around it.
			item.remain_time = scheduleBasketball.remain_time;
			if ((scheduleBasketball.match_time != null) && (!"".equals(scheduleBasketball.match_time))) {
				item.match_time = scheduleBasketball.match_time;
			}
			if ((scheduleBasketball.home_name != null) && (!"".equals(scheduleBasketball.home_name))) {
				item.home_name = scheduleBasketball.home_name;
			}
			if ((scheduleBasketball.away_name != null) && (!"".equals(scheduleBasketball.away_name))) {
				item.away_name = scheduleBasketball.away_name;
			}
			// Cached "10" and new "12" set is_home; new "10" leaves it false. A cached "-" or a
			// missing row falls back to the above-0 test, so "-" then "3" sets is_home. The cached
			// row then takes the new score, so the next push compares against it.
			if ((scheduleBasketball.home_score != null) && (!"".equals(scheduleBasketball.home_score))) {
				if (originalItem != null && originalItem.home_score != null && !"-".equals(originalItem.home_score)) {
					if (Integer.parseInt(originalItem.home_score) < Integer.parseInt(scheduleBasketball.home_score)) {
						item.is_home = true;
					} else {
						item.is_home = false;
					}
				} else {
					if (Integer.parseInt(scheduleBasketball.home_score) > 0) {
						item.is_home = true;
					} else {
						item.is_home = false;
					}
				}
				item.home_score = scheduleBasketball.home_score;
				if (originalItem != null) {
					originalItem.home_score = scheduleBasketball.home_score;
				}
			}
			// The same rule for the away side, and the cached row's away_score is likewise
			// advanced.
			if ((scheduleBasketball.away_score != null) && (!"".equals(scheduleBasketball.away_score))) {
				if (originalItem != null && originalItem.away_score != null && !"-".equals(originalItem.away_score)) {
					if (Integer.parseInt(originalItem.away_score) < Integer.parseInt(scheduleBasketball.away_score)) {
						item.is_away = true;
					} else {
						item.is_away = false;
					}
				} else {
					if (Integer.parseInt(scheduleBasketball.away_score) > 0) {
						item.is_away = true;
					} else {
						item.is_away = false;
					}
				}
				item.away_score = scheduleBasketball.away_score;
				if (originalItem != null) {
					originalItem.away_score = scheduleBasketball.away_score;
				}
			}
			if (scheduleBasketball.hightTime != 0) {
			    item.hightTime = scheduleBasketball.hightTime;
			}
			item.needHight = scheduleBasketball.needHight;
			item.justFinish = scheduleBasketball.justFinish;
			// 2 marks a row built from basketball data, and toMatchItemFromSchedule sets 1.
			item.type = 2;
		}
		return item;
	}

	/**
	 * Builds a fresh Items without reading or updating matchesMap. The goal flags come from the
	 * state code by the same rules as updateSchedule, and state is copied only when it is below
	 * 100 and isShouldUpdateState is true.
	 */
	public synchronized Items toMatchItemFromSchedule( Schedule schedule, boolean isShouldUpdateState ) {
		Items item = new Items();

		if ((schedule.mid != null) && (!"".equals(schedule.mid))) {
			item.id = schedule.mid;
		}
		if ((schedule.event_no != null) && (!"".equals(schedule.event_no))) {
			item.event_no = schedule.event_no;
		}
		if ((schedule.getState() != null) && (!"".equals(schedule.getState()))) {
				if (Integer.parseInt(schedule.getState()) < 100) {
					if (isShouldUpdateState) {
						item.status = schedule.state;
					}
					item.is_home = false;
					item.is_away = false;
				} else if (Integer.parseInt(schedule.getState()) == 101 || Integer.parseInt(schedule.getState()) == 102) {
					item.is_home = true;
					item.is_away = false;
				} else if (Integer.parseInt(schedule.getState()) == 103 || Integer.parseInt(schedule.getState()) == 104) {
					item.is_home = false;
					item.is_away = true;
				}
		} else {
			item.is_home = false;
			item.is_away = false;
		}
		if ((schedule.start_time != null) && (!"".equals(schedule.start_time))) {
			item.start_time = schedule.start_time;
		}
		if ((schedule.mt != null) && (!"".equals(schedule.mt))) {
			item.match_time = schedule.mt;
		}
		if ((schedule.hn != null) && (!"".equals(schedule.hn))) {
			item.home_name = schedule.hn;
		}
		if ((schedule.vn != null) && (!"".equals(schedule.vn))) {
			item.away_name = schedule.vn;
		}
		if ((schedule.hg != null) && (!"".equals(schedule.hg))) {
			item.home_score = schedule.hg;
		}
		if ((schedule.vg != null) && (!"".equals(schedule.vg))) {
			item.away_score = schedule.vg;
		}
		if (schedule.hightTime != 0) {
		    item.hightTime = schedule.hightTime;
		}
		item.needHight = schedule.needHight;
		item.justFinish = schedule.justFinish;
		item.type = 1;
		return item;
	}

	public List<Items> getMatchesList() {
		return matchesList;
	}

	/**
	 * Stricter than updateWeekBasketball: both the old and the new score must be non-empty. Stored
	 * "" and new "2" give false here but true there. Either side rising is enough to return true.
	 */
	public boolean hasBasketballScoreIncrease( ScheduleBasketball scheduleBasketball ) {
		boolean flag = false;
		ScheduleBasketball originalScheduleBasketball = basketballScheduleMap.get(scheduleBasketball.id);
		if( originalScheduleBasketball != null ) {
			if( (scheduleBasketball.home_score != null) && (!"".equals(scheduleBasketball.home_score)) && originalScheduleBasketball.home_score != null && !"".equals(originalScheduleBasketball.home_score) ) {
				if( Integer.parseInt(originalScheduleBasketball.home_score) < Integer.parseInt(scheduleBasketball.home_score) ) {
					flag = true;
				}
			}
			if( (scheduleBasketball.away_score != null) && (!"".equals(scheduleBasketball.away_score)) && originalScheduleBasketball.away_score != null && !"".equals(originalScheduleBasketball.away_score)) {
				if( Integer.parseInt(originalScheduleBasketball.away_score) < Integer.parseInt(scheduleBasketball.away_score) ) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public void clearOrderStakeDetail() {
		if (orderStakeDetail != null) {
			orderStakeDetail = null;
		}
	}

	/**
	 * Stores the given object as the current detail, null included.
	 */
	public void setOrderStakeDetail( OrderStakeDetail data ) {
		clearOrderStakeDetail();
		OperationDataManager.orderStakeDetail = data;
	}

	public OrderStakeDetail getOrderStakeDetail() {
		return orderStakeDetail;
	}

	public void clearCompanies1() {
		companies1.clear();
	}

	/**
	 * Replaces the contents by clearing and then appending. The argument must not be the list
	 * returned by getCompanies1, because clearing first would empty it before the copy.
	 */
	public void setCompanies1( List<CompanyListResponse.Company> companies1 ) {
		clearCompanies1();
		OperationDataManager.companies1.addAll(companies1);
	}

	public List<CompanyListResponse.Company> getCompanies1() {
		return companies1;
	}

	public void clearCompanies2() {
		companies2.clear();
	}

	/**
	 * Same replace pattern as setCompanies1, for the second company list.
	 */
	public void setCompanies2( List<CompanyListResponse.Company> companies2 ) {
		clearCompanies2();
		OperationDataManager.companies2.addAll(companies2);
	}

	public List<CompanyListResponse.Company> getCompanies2() {
		return companies2;
	}

	public void clearOddDetails() {
		oddDetails.clear();
	}

	/**
	 * Same clear-then-append replace; the argument must not be the list that getOddDetails
	 * returns.
	 */
	public void setOddDetails( List<OddDetail> oddDetails ) {
		clearOddDetails();
		OperationDataManager.oddDetails.addAll(oddDetails);
	}

	public List<OddDetail> getOddDetails() {
		return oddDetails;
	}

	public void clearStringLists() {
		stringLists.clear();
	}

	/**
	 * Same clear-then-append replace, for the list of string lists.
	 */
	public void setStringLists( List<ArrayList<String>> stringLists ) {
		clearStringLists();
		OperationDataManager.stringLists.addAll(stringLists);
	}

	public List<ArrayList<String>> getStringLists() {
		return stringLists;
	}

	public void clearRooms() {
		rooms.clear();
	}

	/**
	 * Same clear-then-append replace, for the room list.
	 */
	public void setRooms( List<RoomResponse> rooms ) {
		clearRooms();
		OperationDataManager.rooms.addAll(rooms);
	}

	public List<RoomResponse> getRooms() {
		return rooms;
	}

	/**
	 * Type 1 to 3 select their own lists, and any other int, 0 and negatives included, selects the
	 * default list. The live list is returned, not a copy.
	 */
	public List<OrderLotteryInfo> getOrderLotteryInfos( int type ) {
		List<OrderLotteryInfo> orders;
		switch ( type ) {
		case 1:
			orders = orderLotteryInfos1;
			break;
		case 2:
			orders = orderLotteryInfos2;
			break;
		case 3:
			orders = orderLotteryInfos3;
			break;
		default:
			orders = defaultOrderLotteryInfos;
			break;
		}
		return orders;
	}

	public List<CollectLottery> getCollectLotteries() {
		return collectLotteries;
	}

	/**
	 * 1 and 2 select their own lists, and any other value selects the default list.
	 */
	public List<MemberOrderInfo> getMemberOrders( int type ) {
		List<MemberOrderInfo> orders;
		switch ( type ) {
		case 1:
			orders = memberOrders1;
			break;
		case 2:
			orders = memberOrders2;
			break;
		default:
			orders = defaultMemberOrders;
			break;
		}
		return orders;
	}

	public List<GroupResponse.OrderLotteryInfo> getGroupOrderLotteryInfos() {
		return groupOrderLotteryInfos;
	}

	public List<MyPresent> getPresents() {
		return presents;
	}

	public List<Transacation> getTransactions() {
		return transactions;
	}

	/**
	 * Besides emptying every order-related list, this resets the four AppState load flags to
	 * false, so each order view treats its data as not yet loaded.
	 */
	public void clearOrderLists() {
		orderLotteryInfos1.clear();
		orderLotteryInfos2.clear();
		orderLotteryInfos3.clear();
		defaultOrderLotteryInfos.clear();
		collectLotteries.clear();
		defaultMemberOrders.clear();
		memberOrders1.clear();
		memberOrders2.clear();
		groupOrderLotteryInfos.clear();
		presents.clear();
		transactions.clear();
		AppState.orderListLoaded1 = false;
		AppState.orderListLoaded2 = false;
		AppState.orderListLoaded3 = false;
		AppState.orderListLoaded4 = false;
	}

	/**
	 * Null or empty input is ignored. Pages are appended without a duplicate check, so adding the
	 * same page twice stores its items twice. The type is routed as in getOrderLotteryInfos.
	 */
	public void addOrderLotteryInfos( List<OrderLotteryInfo> list, int type ) {
		if( list != null && list.size() > 0 ) {
			switch ( type ) {
			case 1:
				OperationDataManager.orderLotteryInfos1.addAll(list);
				break;
			case 2:
				OperationDataManager.orderLotteryInfos2.addAll(list);
				break;
			case 3:
				OperationDataManager.orderLotteryInfos3.addAll(list);
				break;
			default:
				OperationDataManager.defaultOrderLotteryInfos.addAll(list);
				break;
			}
		}
	}

	/**
	 * Appends a non-empty page; null or empty input is ignored.
	 */
	public void addCollectLotteries( List<CollectLottery> collectList ) {
		if( collectList != null && collectList.size() > 0 ) {
			OperationDataManager.collectLotteries.addAll(collectList);
		}
	}

	/**
	 * Appends a non-empty page to the list chosen by type, as in getMemberOrders.
	 */
	public void addMemberOrders( List<MemberOrderInfo> list, int type ) {
		if( list != null && list.size() > 0 ) {
			switch ( type ) {
			case 1:
				OperationDataManager.memberOrders1.addAll(list);
				break;
			case 2:
				OperationDataManager.memberOrders2.addAll(list);
				break;
			default:
				OperationDataManager.defaultMemberOrders.addAll(list);
				break;
			}
		}
	}

	/**
	 * Appends a non-empty page; there is no duplicate check.
	 */
	public void addGroupOrderLotteryInfos( List<GroupResponse.OrderLotteryInfo> list ) {
		if( list != null && list.size() > 0 ) {
			OperationDataManager.groupOrderLotteryInfos.addAll(list);
		}
	}

	/**
	 * Appends a non-empty page; null or empty input is ignored.
	 */
	public void addPresents( List<MyPresent> list ) {
		if( list != null && list.size() > 0 ) {
			OperationDataManager.presents.addAll(list);
		}
	}

	/**
	 * Appends a non-empty page; null or empty input is ignored.
	 */
	public void addTransactions( List<Transacation> list ) {
		if( list != null && list.size() > 0 ) {
			OperationDataManager.transactions.addAll(list);
		}
	}

	//清空所有缓存的比赛信息，使其恢复到初始化状态
	public void clearAllCaches() {
		// Empties the collections but leaves guessWinInfo, scheduleMessage, basketballMessage,
		// orderStakeDetail and loadState. The date getters can still return the last snapshot,
		// while updateSchedule and updateBasketballMatch find no entries until the schedule
		// setters run again.
		mixtureGroup1List.clear();
		mixtureGroup1Map.clear();
		mixtureGroup2List.clear();
		mixtureGroup2Map.clear();
		mixtureGroup3List.clear();
		mixtureGroup3Map.clear();
		mixturePassInfoMap1.clear();
		mixturePassInfoMap2.clear();
		mixturePassInfoMap3.clear();

		dxfPassInfoMap.clear();
		scoreInfoMap.clear();
		guessWinInfoMap.clear();
		goalsInfoMap.clear();
		halfInfoMap.clear();
		sfcInfoMap.clear();

		squares.clear();

		allInfoMap.clear();
		basketballAllInfoMap.clear();
		//比分信息
		scheduleMap.clear();
		if (matchesList != null){
			matchesList.clear();
		}

		matchesMap.clear();
		basketballScheduleMap.clear();

		companies1.clear();
		companies2.clear();
		oddDetails.clear();
		stringLists.clear();
		rooms.clear();

		// Also resets the AppState order-loaded flags, as clearOrderLists does.
		clearOrderLists();
	}

}
