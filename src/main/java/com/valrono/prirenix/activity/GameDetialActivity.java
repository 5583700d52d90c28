/*
 * Shows one game's detail screen for a long id read from the launching intent. onCreate inflates
 * and injects the header, title and two pager pages and hands them to the root layout, then asks
 * for the user's followed games. The game detail is requested only once that map arrives, and the
 * header, screenshot page and description page are filled only once the detail arrives. Both web
 * pages load a page and then receive their data through a JavaScript call. The follow button posts
 * a follow or unfollow request; on success it updates the button, the shared followed-games map,
 * the manager and state listeners.
 */
package com.valrono.prirenix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.appstate.Event.EventHandler;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.bean.game.GameDetial;
import com.valrono.prirenix.bean.game.ScreenShotBean;
import com.valrono.prirenix.data.NoteData;
import com.valrono.prirenix.manager.GameManager;
import com.valrono.prirenix.oss.OSSUtils;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.GameAttentionHelper;
import com.valrono.prirenix.utlis.ParameterUtils;
import com.valrono.prirenix.utlis.ToastUtils;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.view.CustomWebView;
import com.valrono.prirenix.view.NoteLayout;
import com.valrono.prirenix.view.pulltozoomview.usercenterview.UserCenterLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the notes list on the first page and opens note details or another game's
 * detail screen.
 */
public class GameDetialActivity extends BaseActivity implements NoteLayout.NoteClickListener{
    /**
     * Intent extra key for the game id; toGameDetial writes it and getGameId reads it, with -1
     * when it is absent.
     */
    public static final String GAME = "game";
    private final static String TAG = GameDetialActivity.class.getSimpleName();
    @ViewInject(R.id.root_layout)
    private UserCenterLayout rootLayout;
    private View headerView;
    private View titleView;
    private View contentView;
    @ViewInject(R.id.icon)
    private ImageView icon;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.title_name)
    private TextView titleName;
    @ViewInject(R.id.game_rate)
    private RatingBar ratingBar;
    @ViewInject(R.id.follow_btn_yiguanzhu_img)
    private View followBtnImg;
    @ViewInject(R.id.follow_btn_text)
    private TextView followBtnText;
    @ViewInject(R.id.follow_count)
    private TextView followCount;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.note_layout)
    private NoteLayout noteLayout;
    @ViewInject(R.id.game_pic_webview)
    private CustomWebView gamePicWebView;
    @ViewInject(R.id.game_summary_webview)
    private WebView summaryWebView;
    @ViewInject(R.id.game_detials_scroll_view)
    private ScrollView scrollView;
    @ViewInject(R.id.follow_btn)
    private View followBtn;

    /**
     * Page indices follow the order in which initPageView adds views to pageViews: the notes view
     * first, the summary view second.
     */
    private final int PAGE_DYMIC = 0;
    private final int PAGE_SUMMARY = 1;
    private String[] title;
    private List<View> pageViews = new ArrayList<>();
    /**
     * Keyed by game id and null until the followed-games callback delivers a non-null map; the
     * follow handlers keep it in step with the server after each successful request.
     */
    private Map<Long, Game> followGames;
    private GameManager gameManager;
    private GameDetial gameDetial;
    private long gameId;
    /**
     * Becomes true only after a detail with a non-null game has loaded, so follow clicks before
     * then do nothing instead of reading a null gameDetial.
     */
    private boolean enable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_circle_game_detials);
        ViewUtils.inject(this);
        // The id must be read before initPageView passes it to noteLayout, and initRootLayout
        // needs the views, titles and pages built by the two calls before it.
        getGameId();
        initView();
        initPageView();
        initRootLayout();
        initData();
    }

    /**
     * The detail request is chained after the followed-games lookup, so initHeader can always read
     * followGames. A null map or a failure leaves the screen empty and follow disabled.
     */
    private void initData() {
        gameManager = new GameManager(this);
        gameManager.getFollowGames(new GameManager.GameCallBack() {
            @Override
            public void onGameCallBack(Map<Long, Game> gameMap) {
                if (gameMap != null) {
                    followGames = gameMap;
                    loadGame();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * A null detail, a detail without a game, or a failed request is ignored, so nothing is filled
     * in and enable stays false.
     */
    private void loadGame() {
        String url = CommonUrl.getGameDetailUrl(gameId);
        ClientUtils.get(url, new ClientUtils.RequestCallback<GameDetial>() {
            @Override
            public void onSuccess(GameDetial gameDetial) {
                if (gameDetial !=null && gameDetial.getGame() != null) {
                    GameDetialActivity.this.gameDetial = gameDetial;
                    // Set before the header is built so follow clicks work as soon as the button
                    // shows its state.
                    enable = true ;
                    initHeader();
                    loadGamePic();
                    loadDescription();
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        },GameDetial.class);
    }

    /**
     * Loads the screenshot page, then attaches the clients. Page-finished callbacks arrive later
     * on the main thread, so the client set below still receives them.
     */
    private void loadGamePic() {
        String gamePicUrl = CommonUrl.getGamePicUrl();
        gamePicWebView.loadUrl(gamePicUrl);
        gamePicWebView.setViewPager(viewPager);
        gamePicWebView.setScrollView(scrollView);
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        gamePicWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = gamePicWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript must be on, or the later javascript: call to loadImage would not run.
        webSettings.setJavaScriptEnabled(true);
        gamePicWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs on every finished page, including ones reached through the override
                // above, so the images are injected again each time. With no screenshots, the view
                // keeps its layout visibility.
                List<ScreenShotBean> screenShots = gameDetial.getScreenshots();
                if (screenShots != null && screenShots.size() != 0) {
                    String picArray = buildPicArray(screenShots);
                    gamePicWebView.setVisibility(View.VISIBLE);
                    // picArray is a JSON array literal; two screenshots give
                    // javascript:loadImage(["urlA","urlB"]).
                    gamePicWebView.loadUrl("javascript:loadImage(" + picArray + ")");
                }
                super.onPageFinished(view, url);
            }
        });

        gamePicWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * Builds one URL per screenshot from its bucket and path, keeping list order, and serialises
     * them as a JSON string array.
     */
    private String buildPicArray(List<ScreenShotBean> screenShots) {
        String[] picArray = new String[screenShots.size()];
        ScreenShotBean screenShotBean;
        for (int i=0, len = screenShots.size(); i<len; i++) {
            screenShotBean = screenShots.get(i);
            picArray[i] = CommonUtils.getNotePicUrl(screenShotBean.getBucket(),
                    screenShots.get(i).getScreenshotUrl());
        }
        return JSON.toJSONString(picArray);
    }

    /**
     * Loads the same page URL as the screenshot view, but fills it with the game's introduction
     * through loadText.
     */
    private void loadDescription() {
        String url = CommonUrl.getGamePicUrl();
        summaryWebView.loadUrl(url);
        summaryWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = summaryWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        summaryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Game game = gameDetial.getGame();
                if (game !=null && !TextUtils.isEmpty(game.getIntroduction())) {
                    // Every '+' in the encoded text becomes '%20'. The result is placed between
                    // single quotes in the javascript: call.
                    String introduction = CommonUtils.encode(game.getIntroduction()).replaceAll("\\+", "%20");
                    summaryWebView.setVisibility(View.VISIBLE);
                    summaryWebView.loadUrl("javascript:loadText('" + introduction + "')");
                }
                super.onPageFinished(view, url);
            }
        });

        summaryWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }


    /**
     * The three views are inflated without a parent; injecting into each binds the fields whose
     * ids live inside it. The string array supplies the pager tab titles.
     */
    private void initView() {
        headerView = View.inflate(this, R.layout.game_detial_header, null);
        contentView = View.inflate(this, R.layout.game_detial_content, null);
        titleView = View.inflate(this, R.layout.game_detial_title, null);
        ViewUtils.inject(this, headerView);
        ViewUtils.inject(this, contentView);
        ViewUtils.inject(this, titleView);
        title = getResources().getStringArray(R.array.game_detials_pager_titles);
    }

    /**
     * Zoom and automatic list detection are off. The pager listener switches which scrolling child
     * the root layout follows: the notes list on page 0 and the scroll view on page 1.
     */
    private void initRootLayout() {
        rootLayout.setAbsListViewAuto(false);
        rootLayout.setZoomEnabled(false);
        rootLayout.setHeaderView(headerView, getResources().getDimensionPixelSize(R.dimen.game_detial_header_height));
        rootLayout.setTitleView(titleView);
        List<String> titles = Arrays.asList(title);
        rootLayout.setPagers(pageViews, titles);
        rootLayout.setOnPagerChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_DYMIC) {
                    rootLayout.setAbsListView(noteLayout.getListView());
                    rootLayout.setScrollView(null);
                } else if (PAGE_SUMMARY == position) {
                    rootLayout.setAbsListView(null);
                    rootLayout.setScrollView(scrollView);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initHeader() {
        Game game = gameDetial.getGame();
        if (game != null) {
            String url = OSSUtils.getOssLink(game.getIcoBucket(), game.getIcoUrl());
            loadImage(icon, url);
            name.setText(game.getName());
            titleName.setText(game.getName());
            // The score is divided by 20 for the rating bar; a score of 90 shows as 4.5.
            ratingBar.setRating(game.getScore() / 20.0F);
            String count = getResources().getString(R.string.game_follow_count,
                    game.getFollowCount());
            followCount.setText(count);
            // followGames is set here because loadGame runs only after the followed-games map has
            // arrived.
            if (followGames.containsKey(game.getGameId())) {
                setFollow(true);
            } else {
                setFollow(false);
            }
        }
    }

    /**
     * Changes only the button's icon and label; followGames holds the actual follow state.
     */
    private void setFollow(boolean isFollow) {
        if (isFollow) {
            followBtnImg.setBackgroundResource(R.drawable.yiguanzhu_icon);
            followBtnText.setText(R.string.yidingyue);
        } else {
            followBtnImg.setBackgroundResource(R.drawable.guanzhu_icon);
            followBtnText.setText(R.string.dingyue);
        }
    }


    /**
     * A null or empty URL skips the fetch, so the image view keeps whatever the layout gave it.
     */
    private void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageGetter.fetchBitmap(this, imageView, url);
        }
    }

    /**
     * Page 0 is visible first, so the notes list is made the root layout's scrolling child
     * straight away, matching what onPageSelected sets for that page.
     */
    private void initPageView() {

        View dymicView = View.inflate(this, R.layout.game_dymic_view, null);
        View summary = View.inflate(this, R.layout.game_summay_webview, null);
        ViewUtils.inject(this, dymicView);
        ViewUtils.inject(this, summary);

        noteLayout.setGameId(gameId);
        noteLayout.showListView();
        rootLayout.setAbsListView(noteLayout.getListView());
        noteLayout.setNoteClickListener(this);

        pageViews.add(dymicView);
        pageViews.add(summary);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the notes
        // list is refreshed each time.
        noteLayout.autoRefreshNote();
    }

    public void getGameId() {
        gameId = getIntent().getLongExtra(GAME, -1);
    }

    @OnClick(R.id.back)
    private void onBackClicked(View view) {
        finish();
    }

    @OnClick(R.id.follow_btn)
    private void onFollowBtnClicked(View view) {
        // Whether the game is already in followGames decides between unfollow and follow.
        if (enable) {
            Game game = gameDetial.getGame();
            if (followGames.containsKey(game.getGameId())) {
                followGame(game, false);
            } else {
                followGame(game, true);
            }
        }
    }

    private void followGame(final Game game, final boolean follow) {
        // A user id of 0 counts as not logged in: the login screen opens and no request is sent.
        if (AccountManager.getInsatnce().getAccountInfo().getUserId() == 0) {
            LoginActivity.toLoginActivity(this);
        } else {
            // The button stays disabled while the request is in flight and is re-enabled in both
            // callbacks, which blocks duplicate posts.
            followBtn.setEnabled(false);
            String url = CommonUrl.getAttentionGameUrl();
            // Sends the id from the intent with 1 to follow or 0 to unfollow.
            RequestParams params = ParameterUtils.getAttentionGameParams(gameId, follow ? 1 :
                    0);
            ClientUtils.post(url, params, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    if (follow) {
                        setFollow(true);
                        gameManager.addFollows(game);
                        followGames.put(game.getGameId(), game);
                        game.setIsFollow(true);
                        // State listeners get code 0 for a follow and 1 for an unfollow, each with
                        // its own event code below.
                        GameAttentionHelper.getHelper().onStateChange(game, 0);
                        handleEvent(game, EventHandler.LEVEL_NECESSARY, "game_subscribe");
                    } else {
                        setFollow(false);
                        gameManager.deleteFollows(game);
                        followGames.remove(game.getGameId());
                        game.setIsFollow(false);
                        GameAttentionHelper.getHelper().onStateChange(game, 1);
                        handleEvent(game, EventHandler.LEVEL_NECESSARY, "delete_game_btn");
                    }
                    followBtn.setEnabled(true);
                }

                @Override
                public void onFailed(int code, String msg) {
                    showToast(msg);
                    followBtn.setEnabled(true);
                }
            }, CommonBean.class);

        }
    }

    /**
     * The event payload is null when game is null; otherwise it holds only the game id.
     */
    private void handleEvent(Game game, int eventLevel, String eventCode) {
        Map<String, Object> map = null;
        if (game != null) {
            map = new HashMap<>();
            map.put("gameId" , game.getGameId());
        }
        EventHandler.instance.handleEvent(eventLevel, eventCode, map);
    }

    /**
     * Both overloads show a short failure toast, one from a string resource and one from a
     * message.
     */
    private void showToast(int resId) {
        ToastUtils.showFail(resId, Toast.LENGTH_SHORT);
    }

    private void showToast(String msg) {
        ToastUtils.showFail(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDanmuViewClick(int position, int y, NoteData noteData) {
        // Passes the tapped position and y offset with the "action_img" tag; comment clicks below
        // pass 0, 0 and "action_btn".
        NoteDetailActivity.startNoteDetailActivity(this,noteData, position,y , "action_img");
    }

    @Override
    public void onCommentViewClick(NoteData noteData) {
        NoteDetailActivity.startNoteDetailActivity(this , noteData , 0 , 0 ,"action_btn");
    }

    @Override
    public void onPraiseViewClick(NoteData noteData, boolean hasPraised) {

    }

    @Override
    public void onGameViewClick(NoteData noteData) {
        // A note without note info is ignored. Otherwise a new detail screen opens for the note's
        // game, even when it is the game already shown.
        if(noteData.getNoteInfo() != null){
            toGameDetial(this , noteData.getNoteInfo().getGameId());
        }
    }

    @Override
    public void onUserClick(NoteData noteData) {

    }

    /**
     * Starts this screen for the given game id, stored under GAME.
     */
    public static void toGameDetial(Context context ,long gameId){
        Intent intent = new Intent(context ,GameDetialActivity.class);
        intent.putExtra(GAME , gameId);
        context.startActivity(intent);
    }
}
