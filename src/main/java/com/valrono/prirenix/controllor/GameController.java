/*
 * Keeps an in-memory list of game IDs and a game cache in step with a local database and the
 * server, and passes game, follow-count and Gl responses to callers through RequestCallback. A
 * version string kept in preferences goes into each sync request; games the server marks with
 * state -1 are removed from the database, cache and ID list, the rest are saved, and the version
 * moves to the server's current time. Follow status is not read from the server: getData and
 * getGameList set it from the "gameFollow" IDs that followGames records in StateManager. Getters
 * reload the ID list and cache from the database whenever the list is empty.
 */
package com.valrono.prirenix.controllor;

import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.http.RequestParams;
import com.valrono.prirenix.PrireNixApp;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.FollowCountBean;
import com.valrono.prirenix.bean.game.FollowGameList;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.game.GameDetial;
import com.valrono.prirenix.bean.gl.GlDetailBean;
import com.valrono.prirenix.bean.gl.GlRaider;
import com.valrono.prirenix.bean.gl.GlRaidersListBean;
import com.valrono.prirenix.bean.gl.GlRecommendData;
import com.valrono.prirenix.bean.gl.GlRecommendListBean;
import com.valrono.prirenix.cache.GameInfoCache;
import com.valrono.prirenix.controllor.game.GameStateChanger;
import com.valrono.prirenix.database.GameDB;
import com.valrono.prirenix.fragment.HomeGameFragment;
import com.valrono.prirenix.manager.StateManager;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.PreferenceUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.http.ClientUtils.RequestCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameController extends Controller {

    /** notify item id **/
    public static final String NAME = GameController.class.getName();
    /** the function to follow/unfollow game **/
    public static final String FUNC_FOLLOW_GAME = "followGame";
    /** 每页数据条数 */
    public static final int PAGESIZE = 20;

    private static final String TAG = "GameController";

    /** 游戏排列顺序的类型:关注的游戏列表 */
    private static final String TYPE_FOLLOW_GAMES = "follow_games";
    /** 游戏排列顺序的类型:所有游戏列表 */
    private static final String TYPE_ALL_GAMES = "all_games";

    /**
     * Created when the class loads, so getInstance normally returns this object and its null check
     * only creates one if the field has become null.
     */
    private static GameController controller = new GameController();

    private GameInfoCache gameInfoCache = GameInfoCache.getInstance();

    private GameDB gameDB = GameDB.getInstance(PrireNixApp.INSATNCE);

    /**
     * Game IDs in the order they were first added, kept free of duplicates by the contains checks;
     * getAllGames() returns this same list object, so a caller that changes it changes the
     * controller's state.
     */
    private List<Long> allGames = new ArrayList<Long>();

    /**
     * @return GameController instance
     */
    public static GameController getInstance() {
        if (controller == null) {
            controller = new GameController();
        }
        return controller;
    }

    /**
     * construct method，private, can't be instanced directly
     * */
    private GameController() {

    }

    /**
     * 同步游戏的信息
     */
    public void syncGame() {
        // A failed sync is ignored, so the cache and ID list keep whatever they held before.
        RequestCallback<List<Game>> allGameCallBack = new RequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> t) {
                addToCache(t);
            }

            @Override
            public void onFailed(int code, String errMsg) {
            }
        };
        loadGame(allGameCallBack);
    }

    /**
     * Adds each unseen ID once, caches every Game, and notifies a single time after the whole
     * batch; a null or empty list leads to no caching and no notification.
     */
    private void addToCache(List<Game> t) {
        if (t != null && t.size() > 0) {
            for (int i = 0; i < t.size(); i++) {
                Game game = t.get(i);
                Long id = game.getGameId();
                if (!allGames.contains(id)) {
                    allGames.add(id);
                }
                addToCache(game);
            }
            doNotifyGameList();
        }
    }

    /**
     * 从数据库加载游戏到缓存
     */
    public void initCache() {
        List<Game> allGameList = gameDB.getGames();
        // Clearing first makes this a full reload of the ID list from the database; cached Game
        // objects are not removed here, so entries for IDs no longer in the database stay in
        // gameInfoCache.
        allGames.clear();
        for (Game game : allGameList) {
            allGames.add(game.getGameId());
        }
        for (Game game : allGameList) {
            addToCache(game);
        }
    }

    /**
     * 获取所有游戏信息
     * @param callback
     */
    public void getAllGames(final RequestCallback<List<Game>> callback) {
        // Lazy load so the result has IDs to walk even before the first sync has run.
        if (allGames.size() == 0) {
            initCache();
        }
        String url = CommonUrl.getGameFollowCountUrl();
        ClientUtils.get(url, new RequestCallback<FollowCountBean>() {
            @Override
            public void onSuccess(FollowCountBean followCountBean) {
                // The count map acts as a filter as well as a source of counts, since getGameList
                // keeps only IDs that appear in it.
                Map<Long, Integer> datas = followCountBean.getData();
                List<Game> gameList = getGameList(allGames, datas);
                callback.onSuccess(gameList);
            }

            @Override
            public void onFailed(int code, String errMsg) {
                callback.onFailed(code, errMsg);
            }
        }, FollowCountBean.class);
    }

    public List<Long> getAllGames() {
        if (allGames == null || allGames.isEmpty()) {
            initCache();
        }
        return allGames;
    }

    /**
     * Walks IDs in list order and keeps a game only when it is both cached and present in the
     * count map; e.g. IDs [1,2,3], counts {1:5, 3:0} and a cache holding 1 and 2 give [game 1 with
     * followCount 5], because 2 has no count and 3 is not cached.
     */
    private List<Game> getGameList(List<Long> ids, Map<Long, Integer> datas) {
        List<Game> gameList = new ArrayList<Game>();
        for (Long gameId : ids) {
            Game game = gameInfoCache.get(gameId);
            if (datas.containsKey(gameId)) {
                int count = datas.get(gameId);
                if (game != null) {
                    // 更新游戏信息：关注人数
                    game.setFollowCount(count);
                    gameList.add(game);
                    // A game counts as followed only if its ID is recorded under "gameFollow",
                    // such as by a successful followGames; the cached Game object itself is
                    // modified.
                    boolean isFollow = StateManager.getInstance().isChangedState("gameFollow", gameId);
                    if (isFollow) {
                        game.setFollow(Game.FOLLOWED); //  已关注
                    } else {
                        game.setFollow(Game.UNFOLLOW); //  未关注
                    }
                }
            }
        }
        return gameList;
    }

    /**
     * 获取用户关注过的游戏
     * @param userId
     * @param pageNum
     * @param callback
     */
    public void getUserFollowGames(long userId, int pageNum, final RequestCallback<List<Long>> callback) {
        String url = CommonUrl.getFollowGamesUrl(userId, pageNum, PAGESIZE);
        ClientUtils.get(url, new RequestCallback<FollowGameList>() {
            @Override
            public void onSuccess(FollowGameList followGameList) {
                // Only the IDs are handed on; the Game objects from this response are not cached.
                List<Long> ids = new ArrayList<>();
                List<Game> list = followGameList.getGames();
                for (Game game : list) {
                    ids.add(game.getGameId());
                }
                if (callback != null) {
                    callback.onSuccess(ids);
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (callback != null) {
                    callback.onFailed(code, errMsg);
                }
            }
        }, FollowGameList.class);
    }

    /**
     * 关注游戏，未登录时打开登录页
     * @param context
     * @param uri
     */
    public void followGame(Context context, Uri uri) {
        // Without a logged-in user the login screen opens and no follow change is made.
        if (!AccountManager.getInsatnce().getAccountInfo().isLoginUser()) {
            CommonUtils.openLoginRegisteActiviy(context);
        } else {
            GameStateChanger changer = new GameStateChanger();
            changer.setParamas(context, uri);
            changer.run();
        }
    }

    /**
     * 批量关注游戏
     * @param gameIds
     * @param callback
     */
    public void followGames(final List<Long> gameIds, final RequestCallback<CommonBean> callback) {
        String url = CommonUrl.getAttentionGameUrl();
        RequestParams params = ParameterUtils.getAttentionGamesParams(gameIds, 1, 1);
        ClientUtils.post(url, params, new RequestCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean t) {
                // Runs only after the server accepts the request, so a failed call leaves
                // StateManager unchanged; a null gameIds records an empty array instead of
                // throwing on toArray.
                StateManager.getInstance().addChangedState("gameFollow",
                        gameIds == null ? new Long[0] : gameIds.toArray(new Long[gameIds.size()]));
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (callback != null) {
                    callback.onFailed(code, errMsg);
                }
            }
        }, CommonBean.class);
    }

    /**
     * On a cache miss the whole cache is reloaded from the database and looked up once more, and
     * null is returned if the game is still absent.
     */
    public Game getData(long gameId) {
        Game game = gameInfoCache.get(gameId);
        if (game == null) {
            initCache();
            game = gameInfoCache.get(gameId);
        }
        if (game != null) {
            boolean isFollow = StateManager.getInstance().isChangedState("gameFollow", gameId);
            // Reset first because the cached Game is shared and may still carry FOLLOWED from an
            // earlier call; the "gameFollow" record then decides the final value.
            game.setFollow(Game.UNFOLLOW);
            if (isFollow) {
                game.setFollow(Game.FOLLOWED); //  已关注
            }
        }
        return game;
    }

    public Game getGameByid(long id) {
        return gameInfoCache.get(id);
    }

    @Override
    protected void getDataFromServer(XAction action, final OnDataCallback callback) {

    }

    /**
     * 获取游戏详情
     * @param gameId
     * @param callback
     */
    public void getGameDetail(long gameId, final RequestCallback<GameDetial> callback) {
        // The callback is used without a null check, so it must be non-null.
        String url = CommonUrl.getGameDetailUrl(gameId);
        ClientUtils.get(url, new RequestCallback<GameDetial>() {
            @Override
            public void onSuccess(GameDetial gameDetial) {
                if (gameDetial != null) {
                    // The caller gets the detail before the game is cached and listeners are
                    // notified; a null response is turned into onFailed with code -1.
                    callback.onSuccess(gameDetial);
                    doDetailSuccess(gameDetial.getGame());
                } else {
                    callback.onFailed(-1, "load error");
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                callback.onFailed(code, errMsg);
            }
        }, GameDetial.class);
    }

    /**
     * 根据游戏ID获取游戏顶部列表信息
     * @param gameId
     * @param callback
     */
    public void getGlList(long gameId, final RequestCallback<GlRecommendData> callback) {
        String url = CommonUrl.getGlListUrl(gameId);
        ClientUtils.get(url, new RequestCallback<GlRecommendListBean>() {
            @Override
            public void onSuccess(GlRecommendListBean glRecommendListBean) {
                if (glRecommendListBean != null) {
                    callback.onSuccess(glRecommendListBean.getData());
                } else {
                    callback.onFailed(-1, "load error");
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                callback.onFailed(code, errMsg);
            }
        }, GlRecommendListBean.class);
    }

    public void getHomePageHotGame(RequestCallback<List<Long>> callback) {

    }

    /**
     * 获取指定分类的提攻略信息
     * @param absId
     * @param pageNum
     * @param pageCount
     * @param maxId
     * @param callback
     */
    public void getGlClassList(String absId, int pageNum, int pageCount, String maxId,
            final RequestCallback<List<GlRaider>> callback) {
        // Paging values and maxId go straight into the URL; a null response becomes onFailed with
        // code -1.
        String url = CommonUrl.getGlClassListUrl(absId, pageNum, pageCount, maxId);
        ClientUtils.get(url, new RequestCallback<GlRaidersListBean>() {

            @Override
            public void onSuccess(GlRaidersListBean glRaidersList) {
                if (glRaidersList != null) {

                    callback.onSuccess(glRaidersList.getData());
                } else {
                    callback.onFailed(-1, "load error");
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                callback.onFailed(code, errMsg);

            }
        }, GlRaidersListBean.class);
    }

    /**
     * Caches the detailed game but does not add its ID to allGames, so getData can return it while
     * getAllGames results include it only if the ID was already listed.
     */
    private void doDetailSuccess(Game game) {
        if (game != null) {
            addToCache(game);
            doNotifyGameList();
        }
    }

    /**
     * Only notifiers that are HomeGameFragment instances are told of the change; other registered
     * notifiers are skipped.
     */
    private void doNotifyGameList() {
        List<DataNotifier> notifiers = getNotifiers();
        for (int i = 0; i < notifiers.size(); i++) {
            DataNotifier notifier = notifiers.get(i);
            if (notifier instanceof HomeGameFragment) {
                notifier.notifyDataChange();
            }
        }
    }

    private void loadGame(final RequestCallback<List<Game>> callback) {
        // The stored version is sent with the request, tying each sync to the time saved by the
        // previous successful one.
        String gameVersion = getGameVersion();
        String url = CommonUrl.getGamesByVersionUrl(gameVersion);
        ClientUtils.get(url, new RequestCallback<FollowGameList>() {
            @Override
            public void onSuccess(FollowGameList followGameList) {
                List<Game> list = followGameList.getGames();
                // With an empty list nothing is deleted or saved and the version stays unchanged,
                // so the next sync sends the same version again.
                if (list.size() != 0) {
                    Iterator<Game> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Game game = iterator.next();
                        if (-1 == game.getState()) {
                            // 删除
                            gameDB.deleteGame(game);
                            deleteFromCache(game);
                            deleteFromAllGames(game);
                            // Removing through the iterator drops the deleted game from the list
                            // being walked without a ConcurrentModificationException, so the
                            // database save and the callback see only live games.
                            iterator.remove();
                        }
                    }
                    // 添加
                    gameDB.addGame(list);
                    // Version advances only after the database write, using the server's time from
                    // this response.
                    setGameVersion(followGameList.getCurrentTime());
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (callback != null) {
                    callback.onFailed(code, errMsg);
                }
            }
        }, FollowGameList.class);
    }

    private void addToCache(Game game) {
        gameInfoCache.add(game.getGameId(), game);
    }

    private void deleteFromCache(Game game) {
        gameInfoCache.delete(game.getGameId());
    }

    private void deleteFromAllGames(Game game) {
        if (allGames.contains(game.getGameId())) {
            allGames.remove(game.getGameId());
        }
    }

    private void setGameVersion(String currentTime) {
        PreferenceUtils.setGameVersion(PrireNixApp.INSATNCE, currentTime);
    }

    private String getGameVersion() {
        return PreferenceUtils.getGameVersion(PrireNixApp.INSATNCE);
    }

    /**
     * Passes the response on unchanged, null included; a null callback is allowed.
     */
    public void getGlDetail(String sharebuffer, final RequestCallback<GlDetailBean> callback) {
        String url = CommonUrl.getGlDetailUrl(sharebuffer);
        ClientUtils.get(url, new RequestCallback<GlDetailBean>() {
            @Override
            public void onSuccess(GlDetailBean glDetailBean) {
                if (callback != null) {
                    callback.onSuccess(glDetailBean);
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                if (callback != null) {
                    callback.onFailed(code, errMsg);
                }
            }
        }, GlDetailBean.class);
    }

}
