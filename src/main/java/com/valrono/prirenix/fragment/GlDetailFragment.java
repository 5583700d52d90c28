/*
 * Shows one guide article in a WebView: it fetches the detail record, turns it into a full HTML
 * page and intercepts every link on that page. The id comes from the launching intent, and
 * loadData passes the fetched record to buildContent. That method trims the body, swaps numbered
 * HTML comment placeholders for media markup, and hands the page from buildHtml to showHtml. Image
 * link URLs collected into showImages during that pass let the WebViewClient open the picture
 * viewer at the tapped index. The showGallery flag, reset in onResume, stops a second viewer
 * launch.
 */
package com.valrono.prirenix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valrono.prirenix.R;
import com.valrono.prirenix.action.ActionUtils;
import com.valrono.prirenix.action.action.operate.ActivityOperateAction;
import com.valrono.prirenix.activity.GlDetailActivity;
import com.valrono.prirenix.activity.VideoActivity;
import com.valrono.prirenix.bean.gl.GlDetailAttrDetail;
import com.valrono.prirenix.bean.gl.GlDetailAttribute;
import com.valrono.prirenix.bean.gl.GlDetailBean;
import com.valrono.prirenix.bean.gl.GlDetailData;
import com.valrono.prirenix.bean.gl.GlDetailRelateData;
import com.valrono.prirenix.bean.gl.ImageGroupData;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.preview.ActivityTransitionEnterHelper;
import com.valrono.prirenix.preview.PictureDetailsActivity;
import com.valrono.prirenix.utlis.RichTextBuilder;
import com.valrono.prirenix.utlis.http.ClientUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlDetailFragment extends BaseNoDataFragment {
    
    @ViewInject(R.id.webview)
    private WebView webView;
    
    ///< 可预览的图片地址
    private ArrayList<String> showImages = new ArrayList<String>();
    ///< 攻略数据来源Id
    private String glId;
    ///< 图片描述参数名
    private final String KEY_DESC = "desc";
    ///< 图片容器
    @ViewInject(R.id.gallery_root)
    private RelativeLayout galleryRoot;
    ///< 正在展示图片
    private boolean showGallery;

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.gl_detail_fragment_layout, container);
        ViewUtils.inject(this, contentView);
        // The id must be read before loadData, which shows the no-data view when it is empty.
        initGlId();
        loadData();
        return contentView;
    }
    
    /**
     * Reads the data_id query parameter from the launching intent's data URI; glId stays null when
     * there is no intent data or no such parameter.
     */
    private void initGlId() {
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getData() != null) {
            glId = intent.getData().getQueryParameter("data_id");
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Empty or null id skips the request and shows the no-data view at once.
        if (!TextUtils.isEmpty(glId)) {
            GameController.getInstance().getGlDetail(glId, new ClientUtils.RequestCallback<GlDetailBean>() {
                
                @Override
                public void onSuccess(GlDetailBean result) {
                    // Both callbacks check isAttached so a response that arrives after the
                    // fragment is detached does not touch its views.
                    if (isAttached) {
                        buildContent(result.getData());
                    }
                }
                
                @Override
                public void onFailed(int code, String desc) {
                    if (isAttached) {
                        showNoDataView(true);
                    }
                    
                }
            });
        } else {
            showNoDataView(true);
        }
    }

    /**
     * The order matters: the body is trimmed first, so placeholders after a cut point are dropped.
     * Plain images are added before image groups, which fixes their order in showImages. A null
     * data object leaves the WebView empty.
     */
    private void buildContent(GlDetailData data) {
        if (data != null) {
            String title = data.getAbstitle();
            String content = data.getContent();
            String updateTime = data.getUpdateTime();
            String site = data.getSource();
            GlDetailAttribute attribute = data.getAttribute();
            List<GlDetailAttrDetail> images = attribute.getImages();
            List<GlDetailAttrDetail> videos = attribute.getVideos();
            List<GlDetailAttrDetail> errorVideos = attribute.getErrorVideos();
            List<GlDetailAttrDetail> youkuVideos = attribute.getYoukuVideos();
            List<ImageGroupData> imgGroup = attribute.getImgGroup();
            List<GlDetailRelateData> relateNews = data.getRelateNews();
            content = subContent(content, targets);
            content = addImages("IMG", content, images);
            content = addVideos(title, "VIDEO", content, videos);
            content = addVideos(title, "ERRORVIDEOS", content, errorVideos);
            content = addVideos(title, "YOUKUVIDEOS", content, youkuVideos);
            content = addImageGroup("IMGGROUP", content, imgGroup);
            String html = buildHtml(title, site, updateTime, content, relateNews);
            showHtml(html);
        }
    }
    
    /**
     * Marker phrases; subContent cuts the body at the first occurrence of each one.
     */
    private final String[] targets = new String[]{
            "全民手游攻略下载",
            "全民手游下载",
            "以上就是97973",
            "更多全新暗黑血统手游攻略请加入",
            "暗黑血统手游攻略下载",
            "以上就是今天小编",
    };
    
    /**
     * Keeps only the text before the first occurrence of target, for example "abcXYZdef" with
     * "XYZ" gives "abc". Only an index of 1 or more cuts, so a match at position 0 or no match
     * (-1) leaves the content unchanged.
     */
    private String subContent(String content, String target) {
        int index = content.indexOf(target);
        if (index >= 1) {
            content = content.substring(0, index);
        }
        return content;
    }
    
    /**
     * Applies each marker in array order to the already shortened text, so the shortest prefix
     * before any marker survives.
     */
    private String subContent(String content, String[] targets) {
        for (String target : targets) {
            content = subContent(content, target);
        }
        return content;
    }
    
    /**
     * 加载视频
     * 
     * @param title 标题
     * @param targetTag 目标标签
     * @param content 内容
     * @param videos 视频
     * @return 替换后的内容
     */
    private String addVideos(String title, String targetTag,
            String content, List<GlDetailAttrDetail> videos) {
        RichTextBuilder richTextBuilder = new RichTextBuilder();
        RichTextBuilder.StyleBuilder builder = new RichTextBuilder.StyleBuilder();
        // Placeholders are numbered by list position, e.g. index 2 with tag VIDEO looks for
        // <!--VIDEO_2-->. Null entries and placeholders absent from the content are skipped, but
        // the index still advances. String.replace swaps every occurrence of the placeholder.
        for (int index = 0; index < videos.size(); index++) {
            String target = "<!--" + targetTag + "_" + index + "-->";
            richTextBuilder.clear();
            builder.clear();
            GlDetailAttrDetail video = videos.get(index);
            if (video != null &&  content.contains(target)) {
                // The video's thumbnail is built first. An absolutely positioned div holding the
                // play icon is wrapped in the link and placed before it. Both then go inside a
                // relatively positioned div, so the icon is laid over the thumbnail.
                String vt = builder.setBorderStyle("none").setWidth(90, -3).setHeight(-11000, -3).build();
                String vc = richTextBuilder.buildImg(video.getImg_url(), video.getDesc(), vt);
                builder.clear();
                vt = builder.setWidth(100, -3).setHeight(100, -3).setGravity("center").setPosition("absolute").build();
                String div = richTextBuilder.buildDiv(getLocalPlayImgHtml(), vt);
                String href;
                // Youku entries link straight to the video URL. Every other tag links to an action
                // URL that opens VideoActivity with the video URL as data_id and the article title
                // as data_name.
                if ("YOUKUVIDEOS".equals(targetTag)) {///< 播放优酷和其他播放分开处理
                    href = video.getVideo_url();
                } else {
                    href = getAction(VideoActivity.class.getName(), video.getVideo_url(), title);
                }
                vc = richTextBuilder.buildA(div, href, "_blank", "") + vc;
                builder.clear();
                vt = builder.setWidth(100, -3).setMargin(0, 30, 0, 30).setHeight(-11000, 0).setGravity("center").setPosition("relative").build();
                vc = richTextBuilder.buildDiv(vc, vt);
                content = content.replace(target, vc);
            }
        }
        return content;
    }
    
    private String getLocalPlayImgHtml() {
        String targetTag = "<table width=\"100%\" height=\"100%\">\n" +
                "<tr>\n" +
                "<td align=\"center\">\n" +
                "<img src=\"main_play_icon.png\" width=\"60px\"" +
                "height=\"60px\"/>\n" +
                "</td>\n" +
                "</tr>\n" +
                "</table>";
        return targetTag;
    }

    /**
     * 加载图片信息
     * 
     * @param targetTag 目标标签
     * @param content 内容，要加载图片集的内容
     * @param images 图片信息集合
     */
    private String addImages(String targetTag, String content,
            List<GlDetailAttrDetail> images) {
        RichTextBuilder richTextBuilder = new RichTextBuilder();
        RichTextBuilder.StyleBuilder builder = new RichTextBuilder.StyleBuilder();
        // Uses the same index-numbered placeholder scheme as addVideos, with tag IMG here.
        for (int index = 0; index < images.size(); index++) {
            String target = "<!--" + targetTag + "_" + index + "-->";
            richTextBuilder.clear();
            builder.clear();
            GlDetailAttrDetail image = images.get(index);
            if (image != null &&  content.contains(target)) {
                String vt = builder.setWidth(image.getWidth(), -4).setMaxWidth(90, -3)
                        .setHeight(-11000, -4).setBorderStyle("none").build();
                String vc = richTextBuilder.buildImg(image.getUrl(), image.getDesc(), vt);
                builder.clear();
                vt = builder.setWidth(100, -3).setMargin(0, 30, 0, 0)
                        .setHeight(-11000, 0).setGravity("center").build();
                vc = richTextBuilder.buildDiv(vc, vt);
                // The preview URL is the image URL with the description appended as a desc query
                // parameter. It is stored in showImages and also used as the link target, so a tap
                // yields exactly the string the WebViewClient looks up.
                Uri uri = Uri.parse(image.getUrl());
                uri = uri.buildUpon().appendQueryParameter(KEY_DESC, image.getDesc()).build();
                showImages.add(uri.toString());
                vc = richTextBuilder.buildA(vc, uri.toString(),
                        "_blank", null);
                builder.clear();
                vt = builder.setWidth(100, -3).setHeight(-11000, 0)
                        .setGravity("center").setTextSize(10).setMargin(0, 0, 0, 30).build();
                // The description caption goes after the link, in its own centered small-text div.
                vc += richTextBuilder.buildDiv(image.getDesc(), vt);
                content = content.replace(target, vc);
            }
        }
        return content;
    }
    
    /**
     * 加载图片组信息
     * 
     * @param targetTag 目标标签
     * @param content 内容
     * @param groups 组信息
     */
    private String addImageGroup(String targetTag, String content,
            List<ImageGroupData> groups) {
        RichTextBuilder richTextBuilder = new RichTextBuilder();
        RichTextBuilder.StyleBuilder builder = new RichTextBuilder.StyleBuilder();
        // Each group replaces <!--IMGGROUP_i--> with all of its images in one wrapping div; groups
        // whose list is null or empty, or whose placeholder is absent, are left untouched.
        for (int i = 0; i < groups.size(); i++) {
            String target = "<!--" + targetTag + "_" + i + "-->";
            List<GlDetailAttrDetail> images = groups.get(i).getList();
            if (images != null && !images.isEmpty() && content.contains(target)) {
                String gropuStr = "";
                for (int j = 0; j < images.size(); j++) {
                    richTextBuilder.clear();
                    builder.clear();
                    GlDetailAttrDetail image = images.get(j);
                    // Each image gets the same markup as in addImages and adds its preview URL to
                    // showImages, so group images follow the plain images in the gallery order.
                    if (image != null) {
                        String vt = builder.setWidth(image.getWidth(), -4).setMaxWidth(90, -3)
                                .setHeight(-11000, -4).setBorderStyle("none").build();
                        String vc = richTextBuilder.buildImg(image.getUrl(), image.getDesc(), vt);
                        builder.clear();
                        vt = builder.setWidth(100, -3).setMargin(0, 30, 0, 0)
                                .setHeight(-11000, 0).setGravity("center").build();
                        vc = richTextBuilder.buildDiv(vc, vt);
                        Uri uri = Uri.parse(image.getUrl());
                        uri = uri.buildUpon().appendQueryParameter(KEY_DESC, image.getDesc()).build();
                        showImages.add(uri.toString());
                        vc = richTextBuilder.buildA(vc, uri.toString(),
                                "_blank", null);
                        builder.clear();
                        vt = builder.setWidth(100, -3).setHeight(-11000, 0)
                                .setGravity("center").setTextSize(10).setMargin(0, 0, 0, 30).build();
                        vc += richTextBuilder.buildDiv(image.getDesc(), vt);
                        gropuStr += vc;
                    }
                }
                builder.clear();
                String vt = builder.setWidth(100, -3).setMargin(0, 30, 0, 0)
                        .setHeight(-11000, 0).setGravity("center").build();
                gropuStr = richTextBuilder.buildDiv(gropuStr, vt);
                content = content.replace(target, gropuStr);
            }
        }
        return content;
    }
    
    /**
     * 装饰html
     * 
     * @param title 标题
     * @param site 来源
     * @param updateTime 更新时间
     * @param content 内容
     * @param relateNews 关于攻略
     * @return 完整的html
     */
    private String buildHtml(String title, String site, String updateTime, String content, List<GlDetailRelateData> relateNews) {
        RichTextBuilder richTextBuilder = new RichTextBuilder();
        RichTextBuilder.StyleBuilder builder = new RichTextBuilder.StyleBuilder();
        // The page is assembled top to bottom in a fixed order: body style, title, date and source
        // line, divider, head CSS, article body, divider, the "about" heading, divider, then up to
        // five related-article rows, each followed by its own divider.
        builder.setTextColor("#474747").setLineHeight(30);
        richTextBuilder.addHtmlStyle(builder.build());
        builder.clear();
        builder.setTextSize(20).setTextColor("#474747").setPadding(0, 0, 0, 0).setMargin(0);
        richTextBuilder.addTitle(title, builder.build());
        builder.clear();
        builder.setTextSize(12).setTextColor("#afafaf").setPadding(0).setMargin(0);
        try {
            // Reduces a timestamp in "yyyy-MM-dd HH:mm:ss" form to its date part; if parsing fails
            // the original string is shown unchanged.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(updateTime);
            format = new SimpleDateFormat("yyyy-MM-dd");
            updateTime = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Without a source the line shows only the date; otherwise three non-breaking spaces
        // separate date and source.
        String information = TextUtils.isEmpty(site) ? updateTime : updateTime + "&nbsp;&nbsp;&nbsp;" + site;
        richTextBuilder.addTitle(information, builder.build());
        builder.clear();
        builder.setHeight(1, -4).setBorderWidth(0).setBorderStyle("none")
                .setBackgroundColor("#ebebeb").setWidth(100, -3);
        String vt = builder.build();
        richTextBuilder.addDivider(vt);
        RichTextBuilder.HeadStyleBuilder headBuilder = new RichTextBuilder.HeadStyleBuilder();
        Map<String, String> data = new HashMap<String, String>();
        // Links get no tap highlight or underline, and video, embed and img elements are capped at
        // the page width.
        data.put("-webkit-tap-highlight-color", "rgba(0,0,0,0)");
        data.put("text-decoration", "none");
        headBuilder.add("a", data);
        data.clear();
        data.put("max-width", "100%");
        headBuilder.add("video", data);
        headBuilder.add("embed", data);
        headBuilder.add("img", data);
        richTextBuilder.addHeadStyle(headBuilder.build());
        richTextBuilder.addContent(content);
        builder.clear();
        builder.setHeight(1, -4).setBorderWidth(0).setBorderStyle("none")
                .setMargin(0, 35, 0, 0).setPadding(0).setBackgroundColor("#ebebeb").setWidth(100, -3);
        richTextBuilder.addDivider(builder.build());
        //关于该文章描述
        builder.clear();
        vt = builder.setBorderStyle("none").setWidth(3, -4).setHeight(17, -4).setMargin(0, -10, 0, -3).setPadding(0).build();
        String vc = richTextBuilder.buildImg("gl_about_icon.png", "", vt);
        builder.clear();
        builder.setTextColor("#888888").setTextSize(14).setPadding(0).setLineHeight(14);
        String str = richTextBuilder.buildSpan(getResources().getString(R.string.gl_about), true, builder.build());
        vc = vc + str;
        vc = richTextBuilder.buildP(vc, "");
        richTextBuilder.addContent(vc);
        builder.clear();
        builder.setHeight(1, -4).setBorderWidth(0).setBorderStyle("none").setBackgroundColor("#ebebeb")
                .setWidth(100, -3).setPadding(0).setMargin(0);
        richTextBuilder.addDivider(builder.build());
        ///以下为构造关于攻略信息
        int itemSize = relateNews.size();
        int maxSize = 5;
        maxSize = Math.min(maxSize, itemSize);
        for (int index = 0; index < maxSize; index ++) {
            GlDetailRelateData relateData = relateNews.get(index);
            if (relateData != null) {
                //关于攻略的<p>标签
                builder.clear();
                builder.setWidth(3, -4).setHeight(3, -4).setMargin(0, 10, 0, 0);
                vt = builder.build();
                vc = richTextBuilder.buildImg("gl_about_item.png", "", vt);
                builder.clear();
                vt = builder.setWidth(100, -3).setMargin(0, 0, 0, 0)
                        .setHeight(100, -3).setPosition("absolute").build();
                vc = richTextBuilder.buildDiv(vc, vt);
                //关于攻略 <span> 标签
                builder.clear();
                builder.setTextColor("#474747").setTextSize(15).setPadding(0).setLineHeight(25).setOverFlow("hidden")
                        .setWhiteSpace("nowrap").setTextOverFlow("ellipsis").setDisplay("inline-block").setMaxWidth(100, -3);
                String headInformation = relateData.getAbstitle();
                str = richTextBuilder.buildSpan("&nbsp;&nbsp;&nbsp;" + headInformation, false, builder.build());
                vc += str;
                builder.clear();
                vt = builder.setWidth(100, -3).setMargin(0).setHeight(25, -4)
                        .setPosition("relative").build();
                String target = relateData.getAbsId();
                // Each row links to an action URL that opens GlDetailActivity with the related
                // item's absId as data_id, the key initGlId reads.
                String urlStr = getAction(GlDetailActivity.class.getName(), target, "");
                vc = richTextBuilder.buildA(vc, urlStr, "_blank", "");
                vt = richTextBuilder.buildDiv(vc, vt);
                vt = richTextBuilder.buildP(vt, "");
                richTextBuilder.addContent(vt);
                //关于攻略下面的divider
                builder.clear();
                builder.setHeight(1, -4).setBorderWidth(0).setBorderStyle("none").setBackgroundColor("#ebebeb")
                        .setWidth(100, -3).setPadding(0);
                // Only the divider of the last slot gets a bottom margin; a null entry in that
                // slot produces no row and no divider.
                if (index == maxSize - 1) {
                    builder.setMargin(0, 0, 0, 15);
                } else {
                    builder.setMargin(0);
                }
                vt = builder.build();
                richTextBuilder.addDivider(vt);
            }
        }
        return richTextBuilder.build();
    }
    
    /**
     * 展示html数据
     * @param data 数据
     */
    private void showHtml(String data) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (showImages.contains(url)) {
                    showGallery(showImages.indexOf(url));
                } else {
                    Uri uri = Uri.parse(url).buildUpon()
                            .appendQueryParameter("showTitle", "false").build();
                    ActionUtils.runAction(getActivity(), uri.toString());
                }
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled (true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setPluginState(WebSettings.PluginState.ON);
        // The asset base URL lets relative image names such as main_play_icon.png and
        // gl_about_icon.png load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
    }
    
    /**
     * 构造动作标签，获取画面Action连接
     * 
     * @param clazzName 类名
     * @param dataId 目标画面数据Id
     * @param dataName 画面名
     * @return 构造的Url
     */
    private String getAction(String clazzName, String dataId, String dataName) {
        // Packs the target id and name under data_id and data_name and lets ActivityOperateAction
        // format the launch URL for the given class.
        Map<String, String> allParamsMap = new HashMap<String, String>();
        allParamsMap.put("data_id", dataId);
        allParamsMap.put("data_name", dataName);
        return ActivityOperateAction.getActivityActionUrl(clazzName, allParamsMap);
    }
    
    /**
     * 展示图片
     * 
     * @param postion 图片位置
     */
    private void showGallery(int postion) {
        if (!showGallery) {
            showGallery = true;
            // The same pixel size is used for both start dimensions of the enter transition.
            int scale = getResources().getDimensionPixelSize(R.dimen.scale_dimen);
            ActivityTransitionEnterHelper.with(getActivity())
            .imageUrl(showImages)///< 数据项
            .touchBack(false)///< 不支持侧滑效果
            .at(postion, scale, scale)///< 点击图片的开始位置
            .start(PictureDetailsActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the picture viewer re-enables opening it.
        showGallery = false;
    }
}
