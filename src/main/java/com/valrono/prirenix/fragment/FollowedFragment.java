/*
 * Shows one list of users: the account's follows (manage type), or another user's follows or fans
 * (user-center types). The whole list is fetched in one request and grouped under letter headers
 * taken from the pinyin of each nickname's first character, with '#' headers sorted last. The
 * index bar jumps to those headers through titleIndex. Follow buttons post to the server and
 * broadcast the new state through AttentionHelper, which calls back onStateChange to edit
 * followList and rebuild the rows. setType and setUserId must be called before onCreateView,
 * because the first fetch reads both.
 */
package com.valrono.prirenix.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.account.AccountManager;
import com.valrono.prirenix.activity.StarUserActivity;
import com.valrono.prirenix.bean.CommonBean;
import com.valrono.prirenix.bean.user.RelationBean;
import com.valrono.prirenix.bean.user.UserExtInfo;
import com.valrono.prirenix.database.core.CoreCache;
import com.valrono.prirenix.utlis.AttentionHelper;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.CommonUtils;
import com.valrono.prirenix.utlis.Log;
import com.valrono.prirenix.utlis.http.ClientUtils;
import com.valrono.prirenix.utlis.image.ImageGetter;
import com.valrono.prirenix.utlis.pinyin.HanziToPinyinToken;
import com.valrono.prirenix.utlis.pinyin.HanziToPinyinUtil;
import com.valrono.prirenix.view.IndexView;
import com.valrono.prirenix.view.shapeimageview.CustomShapeImageView;
import com.valrono.prirenix.view.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:用户中心或管理界面的 关注界面
 */
public class FollowedFragment extends BaseFragment implements AttentionHelper.OnAttentionStateChangeListener{

    private static final String TAG = "FollowedFragment";
    public static final int TYPE_MANAGE_FOLLOWS = 0;//管理界面的 关注
    public static final int TYPE_USERCENTER_FOLLOWS = 1;// 用户中心 关注
    public static final int TYPE_USERCENTER_FUNS = 2;// 用户中心 粉丝

    /**
     * Chooses the request URL, whether the count bar shows, and whether onStateChange may add
     * users.
     */
    private int type = TYPE_MANAGE_FOLLOWS;
    /**
     * Read only by the user-center types; the manage type uses the logged-in account's id instead.
     */
    private long userId;
    /**
     * Once true, a recreated view rebuilds from the cached followList and dataList instead of
     * fetching again.
     */
    private boolean isDataLoaded;

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.index_view)
    private IndexView indexView;
    @ViewInject(R.id.count_layout)
    private View countLayout;
    @ViewInject(R.id.count_tv)
    private TextView countText;
    @ViewInject(R.id.no_data_layout)
    private View noDataLaypout;
    @ViewInject(R.id.no_data_text)
    private TextView noDataText;
    @ViewInject(R.id.jiantou)
    private View noDataJianTou;

    private ListAdapter adapter;
    /**
     * Stays null until the first successful response, and each later success replaces it whole.
     * onStateChange edits it in place.
     */
    private List<UserExtInfo> followList;
    /**
     * Built once from R.array.index_array. prepareData also uses it to send any title not in it to
     * the '#' group.
     */
    private List<String> indexArray;


    public void setType (int type){
        this.type = type;
    }

    public void setUserId(long userId){
        this.userId = userId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.manager_fragment_followed_view,null);

        // Injection must come first, because initIndexView and the rest read the injected views.
        ViewUtils.inject(this,view);
        initIndexView();
        if (!isDataLoaded){
            loadDataOnServer();
            isDataLoaded = true;
        }else{
            // The new ListView has no adapter yet, so setListView attaches a fresh one over the
            // kept dataList.
            setCount();
            setListView();
            setNoDataLaypout();
        }
        // This registration is matched by removeListener in onDestroy.
        AttentionHelper.getHelper().addListener(this);
        return view;
    }

    @OnClick(R.id.star_layout)
    private void onStarUserClicked(View v){
        StarUserActivity.getStarIntent(getActivity());
    }

    /**
     * setCount runs before the request, so the manage type shows a count of 0 while followList is
     * null. Page 1 with Integer.MAX_VALUE as the page size asks for every user in one response.
     */
    private void loadDataOnServer(){
        setCount();
        String url="";
        if(type==TYPE_MANAGE_FOLLOWS){
            url= CommonUrl.getFollowsUrl(AccountManager.getInsatnce().getAccountInfo().getUserId(), 1, Integer.MAX_VALUE);
        }else if(TYPE_USERCENTER_FUNS==type){
            url = CommonUrl.getFunsUrl(userId, 1, Integer.MAX_VALUE);
        }else if(TYPE_USERCENTER_FOLLOWS==type){
            url = CommonUrl.getFollowsUrl(userId, 1, Integer.MAX_VALUE);
        }
        ClientUtils.get(getActivity(),url, new ClientUtils.RequestCallback<RelationBean>() {
            @Override
            public void onSuccess(RelationBean relationBean) {
                // The response list replaces the old one, and loadData regroups it into dataList.
                followList = relationBean.getUserExts();
                setCount();
                loadData();
                setNoDataLaypout();
            }

            @Override
            public void onFailed(int code, String msg) {
                // followList keeps its previous value, which is null on a first load, so the
                // no-data layout shows.
                Log.i(TAG,"===onFailed===");
                setCount();
                setNoDataLaypout();
            }
        },RelationBean.class);
    }

    /**
     * The user-center types swap in a generic text and hide the arrow. The manage type keeps the
     * layout's own text and arrow.
     */
    private void setNoDataLaypout(){
        if(followList==null||followList.size()==0){
            noDataLaypout.setVisibility(View.VISIBLE);
            if(TYPE_USERCENTER_FUNS==type||TYPE_USERCENTER_FOLLOWS==type){
                noDataText.setText(R.string.nothing_to_show);
                noDataJianTou.setVisibility(View.INVISIBLE);
            }
        }else{
            noDataLaypout.setVisibility(View.GONE);
        }
    }

    private void initIndexView(){
        if (indexArray==null){
            indexArray = new ArrayList<>();
            for (String index: getResources().getStringArray(R.array.index_array) ){
                indexArray.add(index);
            }
        }
        indexView.addIndex(indexArray);
        indexView.setOnIndexTouchedListenner(new IndexView.OnIndexTouchedListener() {
            @Override
            public void onIndexTouched(int index, String text) {
                // The key is the char code of the touched text's first character, e.g. "B" gives
                // 66. Letters that have no header in titleIndex are ignored.
                int target = (int) text.toCharArray()[0];
                if (titleIndex.containsKey(target)){
                    int selection = titleIndex.get((int)text.toCharArray()[0]);
                    listView.setSelection(selection);
                }
            }
        });
    }

    /**
     * LoadTask's background step returns null, so the regrouping itself runs in onPostExecute on
     * the UI thread.
     */
    private void loadData(){
        new LoadTask().execute();
    }

    @Override
    public void onStateChange(int type, UserExtInfo userExtInfo) {
        if (userExtInfo == null || followList == null){
            return;
        }
        if (1== type){
            // A user already listed as FOLLOWED returns at once, with no rebuild.
            if (followList.contains(userExtInfo)){
                UserExtInfo info = followList.get(followList.indexOf(userExtInfo));
                if (info.getIsFollow()==UserExtInfo.FOLLOWED){
                    return;
                }else{
                    info.setIsFollow(UserExtInfo.FOLLOWED);
                }
            }else if (this.type == TYPE_MANAGE_FOLLOWS || (this.type == TYPE_USERCENTER_FOLLOWS && userId == AccountManager.getInsatnce().getAccountInfo().getUserId())){
                userExtInfo.setIsFollow(UserExtInfo.FOLLOWED);
                followList.add(userExtInfo);
            }
        }else if (2== type){
            // Any path that does not return falls through to the full rebuild below, including
            // type 2 for a user not in the list.
            if (followList.contains(userExtInfo)){
                UserExtInfo info = followList.get(followList.indexOf(userExtInfo));
                if (info.getIsFollow()==UserExtInfo.NOT_FOLLOW){
                    return;
                }else{
                    followList.remove(info);
                }
            }
        }
        // The grouped rows are rebuilt from scratch. dataList is cleared so prepareData does not
        // append a second copy of every header and user. The adapter is told of the empty list at
        // once, and the ListView refreshes again in LoadTask.onPostExecute.
        setNoDataLaypout();
        dataList.clear();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        loadData();
    }


    /**
     * prepareData, the count, adapter and list are all touched only in onPostExecute, on the UI
     * thread.
     */
    private class LoadTask extends AsyncTask{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // prepareData only appends, so the old rows must be cleared first.
            dataList.clear();
            prepareData();
            setCount();
            setListView();
            notifyDataChanged();
        }
    }

    /**
     * A flat list of header rows (item null) and user rows, read by the adapter by position.
     */
    private List<Item> dataList = new ArrayList<>();
    /**
     * Maps a header's char code to that header's position in dataList.
     */
    private Map<Integer,Integer> titleIndex = new HashMap<>();

    /**
     * Users whose decoded nickname is empty, or has no pinyin token, get no row, though setCount
     * still counts them. Item equality compares only the title. So contains finds any earlier row
     * with that letter, and a header is added only before the first user of each letter. E.g.
     * "Bob", "Ann", "Bea" give [B, Bob, A, Ann, Bea], and sort then moves the rows into order.
     */
    private void prepareData(){
        for (UserExtInfo info : followList){
            String name = CommonUtils.decode(info.getNickName());
            if (!TextUtils.isEmpty(name)){
                List<HanziToPinyinToken> token = HanziToPinyinUtil.getToken(name.substring(0,1));
                if (token != null && token.size() > 0){
                    String title = token.get(0).target;
                    if (! TextUtils.isEmpty(title)){
                        // Only the first letter of the first token's target is kept, upper-cased.
                        title = title.substring(0,1).toUpperCase();
                        if (! indexArray.contains(title)){
                            title = "#";
                        }
                        Item item = new Item(title,info);
                        if (!dataList.contains(item)){
                            Item titleItem = new Item(title,null);
                            dataList.add(titleItem);
                        }
                        dataList.add(item);
                    }
                }
            }
        }
        sort();
    }

    /**
     * The count comes from followList's size, not from the number of rows.
     */
    private void setCount(){
        if(TYPE_USERCENTER_FOLLOWS==type||TYPE_USERCENTER_FUNS==type){
            countLayout.setVisibility(View.GONE);
        }else if(type==TYPE_MANAGE_FOLLOWS){
            countLayout.setVisibility(View.VISIBLE);
            String count = getResources().getString(R.string.guanzhu_count,followList==null?0 : followList.size());
            countText.setText(count);
        }


    }

    private void sort(){
        Collections.sort(dataList, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                int result = 1;
                if (lhs.title== rhs.title){
                    result = lhs.isTitle() == rhs.isTitle() ? 0 : (lhs.isTitle() ? -1 : 1);
                }else{
                    if ('#' == lhs.title){
                        result = 1;
                    }else if ('#' == rhs.title){
                        result = -1;
                    }else{
                        result = lhs.title < rhs.title ? -1 : 1;
                    }
                }
                return result;
            }
        });

        setIndex();
    }

    /**
     * A row of the grouped list; a null item marks a header.
     */
    private class Item{
        public Item(String title,UserExtInfo item){
            this.item = item;
            // The title string must be non-empty. prepareData passes only "#" or one letter.
            this.title = title.toCharArray()[0];
        }
        private UserExtInfo item;
        private char title;
        public boolean isTitle(){
            return ( item == null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            return title == item.title;

        }

        @Override
        public int hashCode() {
            return (int)title;
        }
    }

    /**
     * Maps each header's char code to its row in the sorted dataList. It must run after sort,
     * because sorting moves the rows. Old entries are cleared before the new ones are put.
     */
    private void setIndex(){
        titleIndex.clear();
        for (int i = 0;i < dataList.size(); i++){
            Item item = dataList.get(i);
            if (item.isTitle()){
                titleIndex.put((int)item.title,i);
            }
        }
    }

    /**
     * The adapter is attached only once per ListView. No header views are added, so a click
     * position indexes dataList directly. Clicks on header rows do nothing.
     */
    private void setListView(){
        if (listView != null && listView.getAdapter() == null){
            adapter = new ListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Item item = dataList.get(position);
                    if (! item.isTitle()){
                        UserExtInfo info = item.item;
                        CommonUtils.showUserInfo(getActivity(),info.getUserId());
                    }
                }
            });
        }
    }

    /**
     * Skips the notify when dataList is empty; onStateChange has already notified for the cleared
     * list.
     */
    private void notifyDataChanged(){
        if (adapter != null && dataList != null && dataList.size() != 0 ){
            adapter.notifyDataSetChanged();
        }
    }


    private class ListAdapter extends BaseAdapter implements View.OnClickListener{

        private final int USER = 0;
        private final int ITEM_HOLDER = 1;

        private final int TYPE_TILTE = 0;
        private final int TYPE_ITEM = 1;

        @Override
        public int getCount() {
            // getViewTypeCount returns 2, so a recycled convertView always matches its row's type,
            // and the tag casts below hold.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row; the click handlers read dataList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).isTitle() ? TYPE_TILTE : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            TitleHolder titleHolder = null;
            ItemHolder itemHolder = null;
            if (convertView == null){
                if (type == TYPE_TILTE){
                    convertView =  View.inflate(getActivity(), R.layout.manager_list_title,null);
                    titleHolder = new TitleHolder();
                    titleHolder.title = (TextView)convertView.findViewById(R.id.title);
                    convertView.setTag(titleHolder);
                }else if (TYPE_ITEM == type){
                    convertView = View.inflate(getActivity(), R.layout.manager_list_user_item,null);
                    itemHolder = new ItemHolder();
                    itemHolder.icon = (CustomShapeImageView)convertView.findViewById(R.id.icon);
                    itemHolder.name = (TextView)convertView.findViewById(R.id.name);
                    itemHolder.sign = (TextView)convertView.findViewById(R.id.sign);
                    itemHolder.followCount = (TextView)convertView.findViewById(R.id.follow_count);
                    itemHolder.followBtn = convertView.findViewById(R.id.follow_btn);
                    itemHolder.btnImg = convertView.findViewById(R.id.follow_btn_yiguanzhu_img);
                    itemHolder.btnText = (TextView)convertView.findViewById(R.id.follow_btn_text);
                    convertView.setTag(itemHolder);
                    itemHolder.followBtn.setOnClickListener(this);
                }
            }else{
                if (type == TYPE_TILTE){
                    titleHolder = (TitleHolder)convertView.getTag();
                }else if (TYPE_ITEM == type){
                    itemHolder = (ItemHolder)convertView.getTag();
                }
            }
            Item item = dataList.get(position);
            if (type == TYPE_TILTE){
                titleHolder.title.setText(new String(new char[]{item.title}));
            }else if (TYPE_ITEM == type){
                UserExtInfo info = item.item;
                String iconUrl ;
                // A photo value that is not an http URL is turned into a scaled circle-avatar URL
                // from the bucket at size 150. An http URL is used as it is.
                if(!CommonUtils.isHttpUrl(info.getHeadPhoto())){
                    iconUrl = CommonUtils.getScaleCircleAvatarUrl(info.getBucket(),info.getHeadPhoto(),150);
                }else{
                    iconUrl = info.getHeadPhoto();
                }
                loadImage(itemHolder.icon,iconUrl);
                itemHolder.name.setText(CommonUtils.decode(info.getNickName()));
                // The default mood is set first, so a recycled row does not keep the previous
                // user's mood when this user has none.
                itemHolder.sign.setText(getResources().getString(R.string.user_no_mood));
                String sign = CommonUtils.decode(info.getMood());
                if(!TextUtils.isEmpty(sign)){
                    itemHolder.sign.setText(sign);
                }
                String count = getResources().getString(R.string.fun_count,info.getFunsCount());
                itemHolder.followCount.setText(count);
                selectBtn(info.getIsFollow() == UserExtInfo.FOLLOWED,itemHolder);
                // Each bind tags the button with the bound user (key 0) and holder (key 1), so a
                // click on a recycled row acts on the user shown now.
                map = new HashMap<>();
                map.put(0,info);
                map.put(1,itemHolder);
                itemHolder.followBtn.setTag(map);
            }
            return convertView;
        }
        Map<Integer,Object> map = new HashMap<>();
        @Override
        public void onClick(View v) {
            // The click toggles: a followed user gets an unfollow request, any other state a
            // follow request.
            Map map = (Map)v.getTag();
            UserExtInfo info = (UserExtInfo)map.get(0);
            ItemHolder holder = (ItemHolder)map.get(1);
            if (info != null){
                boolean isFollow = info.getIsFollow() == UserExtInfo.FOLLOWED;
                if (isFollow){
                    followUser(info,false,holder);
                }else{
                    followUser(info,true,holder);
                }
            }
        }
    }

    /**
     * When the network is unusable, an error toast shows and no request is sent. Otherwise the
     * button stays disabled until either callback re-enables it, which blocks repeated taps.
     * Success updates the button, the user's flag and the cached follow count by +1 or -1. It then
     * broadcasts 1 or 2 to every AttentionHelper listener, this fragment included. Failure leaves
     * the button's look unchanged.
     */
    private void followUser(final UserExtInfo info, final boolean isToFollow, final ItemHolder holder){
        if(!CommonUtils.isNetworkCanUse(getActivity())){
            showToast(false,R.string.network_instability);
        }else{
            holder.followBtn.setEnabled(false);
            ClientUtils.post(getActivity(), CommonUrl.getAddOrCancleFollowUrl(info.getUserId(), isToFollow), null, new ClientUtils.RequestCallback<CommonBean>() {
                @Override
                public void onSuccess(CommonBean commonBean) {
                    if(isToFollow){
                        selectBtn(true,holder);
                        info.setIsFollow(UserExtInfo.FOLLOWED);
                        AttentionHelper.getHelper().onAttentionStateChange(1,info);
                        CoreCache.getInstance(getActivity()).updateFollowCount(1);
                    }else{
                        selectBtn(false,holder);
                        info.setIsFollow(UserExtInfo.NOT_FOLLOW);
                        AttentionHelper.getHelper().onAttentionStateChange(2,info);
                        CoreCache.getInstance(getActivity()).updateFollowCount(-1);
                    }
                    holder.followBtn.setEnabled(true);
                }

                @Override
                public void onFailed(int code, String msg) {
                    holder.followBtn.setEnabled(true);
                }
            },CommonBean.class);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the broadcasts that onCreateView subscribed to.
        AttentionHelper.getHelper().removeListener(this);
    }

    private void showToast(boolean isSuccess,int msg){
        showToast(isSuccess,getString(msg));
    }

    /**
     * An empty message falls back to the unknown-error string.
     */
    private void showToast(boolean isSuccess,String msg){
        if(TextUtils.isEmpty(msg)){
            msg = getString(R.string.unkonwn_error);
        }
        if(isSuccess){
            SVProgressHUD.showSuccessWithStatus(getActivity(), msg);
        }else{
            SVProgressHUD.showErrorWithStatus(getActivity(), msg);
        }
    }

    private static class TitleHolder{
        TextView title;
    }

    private static class ItemHolder{
        CustomShapeImageView icon;
        TextView name;
        TextView sign;
        TextView followCount;
        View followBtn;
        View btnImg;
        TextView btnText;
    }

    /**
     * Switches the button's icon, text, text color and selected state between followed and not
     * followed.
     */
    private void selectBtn(boolean isFollow,ItemHolder holder){
        if (isFollow){
            holder.btnImg.setBackgroundResource(R.drawable.rank_list_yiguanzhu);
            holder.btnText.setText(R.string.game_yiguanzhu);
            holder.btnText.setTextColor(getResources().getColor(R.color.game_yiguanzhu_text_corler));
            holder.followBtn.setSelected(true);
        }else{
            holder.btnImg.setBackgroundResource(R.drawable.guanzhu_icon);
            holder.btnText.setText(R.string.guanzhu);
            holder.btnText.setTextColor(Color.WHITE);
            holder.followBtn.setSelected(false);
        }
    }

    private void loadImage(CustomShapeImageView imageIconImg,String url){
        // The default icon shows first, so a recycled row has no stale avatar while the fetch
        // runs.
        imageIconImg.setImageResource(R.drawable.default_icon);
        if(!TextUtils.isEmpty(url)){
            if(imageIconImg!=null){
                // Non-http URLs draw the full shape and http URLs draw only the border.
                if(!CommonUtils.isHttpUrl(url)){
                    imageIconImg.setOnlyDrawBorder(false);
                }else{
                    imageIconImg.setOnlyDrawBorder(true);
                }
                ImageGetter.fetchBitmap(getActivity(), imageIconImg, url);
            }
        }
    }

}
