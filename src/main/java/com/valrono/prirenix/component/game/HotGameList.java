/*
 * Shows hot games in a single horizontal row and reports taps on items. `setData` appends a "more"
 * marker entry and hands the list to the inner adapter, which copies it. The adapter builds a
 * `HotGameItem` per row and tags each view with its bound position. A click reads that tag back
 * and passes the position and game to the listener, if one is registered. An item decoration puts
 * half the spacing on each side of every item, except the first item, which gets no left gap.
 */
package com.valrono.prirenix.component.game;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.game.HotGame;
import com.valrono.prirenix.utlis.camera.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of hot games, ending with a "more" entry.
 */
public class HotGameList extends RelativeLayout {
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Holds its own copy of the data; clicks are resolved against that copy.
     */
    private GameAdapter adapter;
    private OnGameItemClickedListener onGameItemClickedListener;

    public HotGameList(Context context) {
        super(context);
        init(context);
    }

    public HotGameList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotGameList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HotGameList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.hot_game_list, this);
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // One span in horizontal orientation gives a single scrolling row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(context, 10)));
        adapter = new GameAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The marker is added to the caller's own list, so that list grows by one each call. A second
     * call with the same list ends with two "more" entries.
     */
    public void setData(List<HotGame> gameList) {
        HotGame game = new HotGame();
        game.setIsMore(true);
        gameList.add(game);
        adapter.setData(gameList);
    }


    /**
     * Adjacent items each add half the spacing, so the gap between them is the full spacing. With
     * 30px, for example, each side gets 15px.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Integer division drops an odd pixel: a spacing of 31 gives 15 on each side.
            outRect.left = space / 2;
            outRect.top = 0;
            outRect.right = space / 2;
            outRect.bottom = 0;
            // The first item starts flush with the left edge, while its right edge still gets half
            // the spacing.
            if (parent.getChildPosition(view) == 0) {
                outRect.left = 0;
            }
        }
    }


    class GameAdapter extends RecyclerView.Adapter<GameAdapter.Holder> implements View.OnClickListener {

        private List<HotGame> dataList = new ArrayList<>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated, using the list's stored context.
            HotGameItem item = new HotGameItem(context);
            Holder holder = new Holder(item);
            // The adapter is the root-view listener for every row, so row clicks go through the
            // adapter's `onClick`.
            item.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            HotGame game = dataList.get(position);
            HotGameItem item = (HotGameItem) holder.itemView;
            item.setData(game);
            // The tag records the position at bind time, and `onClick` depends on it to find the
            // game.
            item.setTag(position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View v) {
            // Reads the tag set in `onBindViewHolder`, so clicks only make sense on views that
            // have been bound.
            int position = (Integer) v.getTag();
            HotGame game = dataList.get(position);
            if (onGameItemClickedListener != null) {
                onGameItemClickedListener.onGameItenClicked(position, game);
            }

        }


        class Holder extends RecyclerView.ViewHolder {

            public Holder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Copies the list into `dataList` and redraws every row, so later changes to the caller's
         * list are not shown until the next call.
         */
        public void setData(List<HotGame> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public interface OnGameItemClickedListener {
        void onGameItenClicked(int position, HotGame game);
    }


    public void setOnGameItemClickedListener(OnGameItemClickedListener onGameItemClickedListener) {
        this.onGameItemClickedListener = onGameItemClickedListener;
    }
}
