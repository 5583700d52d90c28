package com.valrono.prirenix.utlis;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 富文本构造器 .
 *
 */
public class RichTextBuilder {


    private StringBuilder  bodyBuilder = new StringBuilder();

    private static final String DF_HEAD_STYLE = "<style>a{color:#333;text-decoration:none}</style>"; //a标签显示深灰色，无下划线
    private String          headStyle = DF_HEAD_STYLE;


    private static final String DF_HEAD = "<header><meta name=\"viewport\" content=\"user-scalable=no,initial-scale=1.0, " +
            "minimum-scale=1.0, maximum-scale=1.0,height=device-height,width=device-width," +
            "max-width=device-width,target-densitydpi=device-dpi\"><meta http-equiv=\"Content-Type\" content=\"text/html; " +
            "charset=UTF-8\">headStyle</head>";

    /**
     * Starts as the default head so that build fills in headStyle. Calling addHead replaces it and
     * turns that substitution off.
     */
    private String head = DF_HEAD;

    private String            htmlStyle;

    /**
     * 清除原有数据 , <br/>
     * * 如果多次使用build() , 可在每次使用后调用此方法 清除之前已经创建的数据 以避免重复数据
     */
    public void clear() {
        // Only the body is emptied. head, headStyle and htmlStyle stay as set, so the next build
        // reuses them.
        bodyBuilder.delete(0, bodyBuilder.length());
    }

    public RichTextBuilder addHtmlStyle(String htmlStyle) {
        this.htmlStyle = htmlStyle;
        return this;
    }


    public RichTextBuilder addHeadStyle(String headStyle) {
        this.headStyle = headStyle;
        return this;
    }

    /**
     * 设置 <html></html> 标签中 <body></body> 之前的头部内容
     *
     * @param head
     * @return
     */
    public RichTextBuilder addHead(String head) {
        this.head = head;
        return this;
    }

    /**
     * 添加标题 , <br/>
     * 对应<h1></h1> 标签
     *
     * @param title
     * @param style 例如 : style="color:red;" <br/>
     *              可以使用本工具类自带的  StyleBuilder 构造
     * @return
     */
    public RichTextBuilder addTitle(String title, String style) {
        bodyBuilder.append("<h1 ");
        // style is inserted whole after the tag name. It must be a complete attribute, such as the
        // output of StyleBuilder.build, not bare CSS.
        if (!TextUtils.isEmpty(style)) {
            bodyBuilder.append(style);
        }
        bodyBuilder.append(">")
                .append(title).append("</h1>");
        return this;
    }

    /**
     * 添加分割线 <br/>
     * 对应<hr></hr> 标签
     *
     * @param dividerStyle
     * @return
     */
    public RichTextBuilder addDivider(String dividerStyle) {
        // dividerStyle is appended without an emptiness check, unlike the other builders. Pass an
        // empty string, not null, when there is no style.
        bodyBuilder.append("<hr ").append(dividerStyle)
                .append(">")
                .append("</hr>");
        return this;
    }

    /**
     * 添加内容 <br/>
     * * 对应<body></body> 标签中的 内容
     *
     * @param content
     * @return
     */
    public RichTextBuilder addContent(String content) {
        bodyBuilder.append(content);
        return this;
    }


    /**
     * 生成HTML字符串
     *
     * @return
     */
    public String build() {
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<html ");

        if (!TextUtils.isEmpty(htmlStyle)) {
            htmlBuilder.append(htmlStyle);
        }

        htmlBuilder.append(">");
        if (!TextUtils.isEmpty(head)) {

            // Only the untouched default head gets the substitution. A head set with addHead is
            // written out as given.
            if (DF_HEAD.equals(head)) {
                // The default head holds the literal word headStyle, which is swapped here for the
                // value given to addHeadStyle, or DF_HEAD_STYLE when none was given. The result is
                // not stored, so each build uses the current headStyle.
                htmlBuilder.append(head.replace("headStyle", headStyle));
            } else {
                htmlBuilder.append(head);
            }
        }
        htmlBuilder.append("<body>")
                .append(bodyBuilder.toString())
                .append("</body>")
                .append("</html>");

        return htmlBuilder.toString();
    }


    /**
     * 构建 A标签
     *
     * @param content
     * @return
     */
    public String buildA(String content, String href, String target, String style) {

        // The build methods only return a fragment and never touch the body. Pass the result to
        // addContent to include it.
        StringBuilder innerBuilder = new StringBuilder("<a ");

        innerBuilder.append("href=\"")
                .append(href)
                .append("\"")
                .append(" target=\"")
                .append(target)
                .append("\"");

        // href and target are always written, even when empty. style follows a separating space
        // and must be a complete attribute.
        if (!TextUtils.isEmpty(style)) {
            innerBuilder.append(" ").append(style);
        }


        innerBuilder.append(">")
                .append(content)
                .append("</a>");

        return innerBuilder.toString();
    }


    /**
     * 构建 img标签
     *
     * @return
     */
    public String buildImg(String src, String alt, String style) {

        StringBuilder innerBuilder = new StringBuilder("<img ");

        innerBuilder.append("src=\"")
                .append(src)
                .append("\"");

        // alt is left out when it is empty or exactly <br>. Otherwise it is written in double
        // quotes, right after alt=.
        if (!TextUtils.isEmpty(alt) && !"<br>".equals(alt)) {
            innerBuilder.append(" alt=\"")
                    .append(alt).append("\"");
        }

        if (!TextUtils.isEmpty(style)) {
            innerBuilder.append(" ").append(style);
        }

        innerBuilder.append("/>");

        return innerBuilder.toString();
    }


    /**
     * * 构建 div标签
     *
     * @return
     */
    public String buildDiv(String content, String style) {
        StringBuilder divBuilder = new StringBuilder("<div ");
        if (!TextUtils.isEmpty(style)) {
            divBuilder.append(style);
        }

        divBuilder.append(">")
                .append(content)
                .append("</div>");

        return divBuilder.toString();
    }


    /**
     * * 构建 Span标签
     *
     * @return
     */
    public String buildSpan(String content, boolean isBold, String style) {
        StringBuilder divBuilder = new StringBuilder("<span ");
        if (!TextUtils.isEmpty(style)) {
            divBuilder.append(style);
        }
        divBuilder.append(">");
        // With isBold, content is wrapped in strong inside the span, so the span's style also
        // applies to the bold text.
        if(isBold){
            divBuilder.append("<strong>").append(content).append("</strong>");
        }else{
            divBuilder.append(content);
        }


        divBuilder.append("</span>");

        return divBuilder.toString();
    }


    /**
     * 构建 p 标签
     *
     * @param content
     * @return
     */
    public String buildP(String content, String clazz) {
        StringBuilder pBuilder = new StringBuilder("<p ");

        // Only null skips the attribute. An empty clazz still writes class="".
        if (clazz != null) {
            pBuilder.append("class=\"")
                    .append(clazz)
                    .append("\"");
        }

        pBuilder.append(">")
                .append(content)
                .append("</p>");

        return pBuilder.toString();
    }


    /**
     * 构造 Head 中的style内容
     */
    public static final class HeadStyleBuilder {

        /**
         * The buffer opens with the style tag when created. add writes inside it, addCss closes
         * and reopens it around its link element, and build closes it.
         */
        StringBuilder builder = new StringBuilder("<style>");

        /**
         * 使用指定CSS样式生成器, 添加样式
         *
         * @param clazz     标签名 , 或者样式名
         * @param styleList
         * @return
         */
        public HeadStyleBuilder add(String clazz, Map<String, String> styleList) {

            builder.append(clazz)
                    .append("{");

            //添加样式值
            Set<String> keys = styleList.keySet();
            Iterator<String> iterator = keys.iterator();

            int index = 0;

            while (iterator.hasNext()) {
                index++;
                String key = iterator.next();
                builder.append(key)
                        .append(":")
                        .append(styleList.get(key));
                // Separators go only between declarations, never after the last one. Example:
                // clazz p with a map of color to red and margin to 0 gives p{color:red;margin:0},
                // in the map's iteration order. An empty map gives p{}.
                if (index < keys.size()) {

                    builder.append(";");
                }
            }

            builder.append("}");
            return this;
        }

        /**
         * 使用CSS文件 .<br/>
         * 使用该方法后 ,可继续使用  add()添加单个样式 .<br/>
         * * 注意:对于同一样式 后者的值会覆盖前者
         *
         * @param cssFile
         * @return
         */
        public HeadStyleBuilder addCss(String cssFile) {

            builder.append("</style><link rel=\"stylesheet\" href=\"")
                    .append(cssFile)
                    .append("\" type=\"text/css\"><style>");

            return this;
        }


        public String build() {
            // Each call appends another closing tag to the same buffer. Call build once per clear,
            // or the output gets a second </style>.
            builder.append("</style>");
            return builder.toString();
        }


        public void clear() {
            // Puts the opening tag back, so the buffer matches a new instance.
            builder.delete(0, builder.length()).append("<style>");
        }

    }


    /**
     * 构造 内容标签元素 的style内容
     */
    public static class StyleBuilder {

        /**
         * Sentinel size value. setHeight and setWidth check for it and write auto instead of a
         * number. The max and min setters do not check it and write the number as is.
         */
        public static final int AUTO = -11000;

        public static final int TYPE_ABSOLUTE = -4;
        public static final int TYPE_RELATIVE = -3;

        /**
         * Each setter appends one declaration ending in a semicolon, so declarations pile up in
         * call order. Example: setTextSize(14) then setTextColor("red") gives
         * style=font-size:14px;color:red; The value is not quoted, so it stays a single attribute
         * only while no appended value contains whitespace. Pass the whole result as the style
         * argument of the tag builders.
         */
        private StringBuilder builder = new StringBuilder("style=");

        /**
         * 设置 字体 大小
         *
         * @param fontSize
         * @return
         */
        public StyleBuilder setTextSize(int fontSize) {
            builder.append("font-size:").append(fontSize).append("px;");
            return this;
        }

        /**
         * 设置字体颜色
         *
         * @param color
         * @return
         */
        public StyleBuilder setTextColor(String color) {
            builder.append("color:").append(color).append(";");
            return this;
        }

        /**
         * 设置 文本对齐方式 ,例如:center left right
         *
         * @param textAlign
         * @return
         */
        public StyleBuilder setGravity(String textAlign) {
            builder.append("text-align:").append(textAlign).append(";");
            return this;
        }


        /**
         * 设置 元素距离 其他内容元素的  间距
         *
         * @param margin
         * @return
         */
        public StyleBuilder setMargin(int margin) {
            builder.append("margin:").append(margin).append("px;");
            return this;
        }

        /**
         * 设置 元素距离 其他内容元素的  间距
         *
         * @param left   左边
         * @param top    上边
         * @param right  右边
         * @param bottom 底边
         * @return
         */
        public StyleBuilder setMargin(int left, int top, int right, int bottom) {
            builder.append("margin-left:").append(left).append("px;")
                    .append("margin-top:").append(top).append("px;")
                    .append("margin-right:").append(right).append("px;")
                    .append("margin-bottom:").append(bottom).append("px;");
            return this;
        }

        /**
         * 设置 元素内间距
         *
         * @param padding
         * @return
         */
        public StyleBuilder setPadding(int padding) {
            builder.append("padding:").append(padding).append("px;");
            return this;
        }

        /**
         * 设置左右上下的内间距
         *
         * @param left   左边
         * @param top    上边
         * @param right  右边
         * @param bottom 底边
         * @return
         */
        public StyleBuilder setPadding(int left, int top, int right, int bottom) {
            builder.append("padding-left:").append(left).append("px;")
                    .append("padding-top:").append(top).append("px;")
                    .append("padding-right:").append(right).append("px;")
                    .append("padding-bottom:").append(bottom).append("px;");
            return this;
        }

        /**
         * 设置背景颜色
         *
         * @param backColor
         * @return
         */
        public StyleBuilder setBackgroundColor(String backColor) {
            builder.append("background-color:").append(backColor).append(";");
            return this;
        }

        /**
         * 设置高度
         *
         * @param height
         * @param unit TYPE_ABSOLUTE:绝对单位，这里定义为px<br/>
         *             TYPE_RELATIVE  :相对单位，这里定义为%<br/>
         * @return
         */
        public StyleBuilder setHeight(int height, int unit) {
            builder.append("height:");
            // Example: setHeight(50, TYPE_RELATIVE) gives height:50%; and setHeight(AUTO, any
            // unit) gives height:auto;
            if (height == AUTO) {
                builder.append("auto;");
            } else {
                builder.append(height);
                // unit must be TYPE_ABSOLUTE or TYPE_RELATIVE for the number to get its unit and
                // closing semicolon.
                if (unit == TYPE_ABSOLUTE) {
                    builder.append("px;");
                } else if (unit == TYPE_RELATIVE) {
                    builder.append("%;");
                }
            }
            return this;
        }

        /**
         * 设置最大高度
         *
         * @param maxHeight
         * @param unit
         * @return
         */
        public StyleBuilder setMaxHeight(int maxHeight, int unit) {
            builder.append("max-height:");
            builder.append(maxHeight);
            if (unit == TYPE_ABSOLUTE) {
                builder.append("px;");
            } else if (unit == TYPE_RELATIVE) {
                builder.append("%;");
            }
            return this;
        }

        /**
         * 设置最小高度
         *
         * @param minHeight
         * @param unit
         * @return
         */
        public StyleBuilder setMinHeight(int minHeight, int unit) {
            builder.append("min-height:");
            builder.append(minHeight);
            if (unit == TYPE_ABSOLUTE) {
                builder.append("px;");
            } else if (unit == TYPE_RELATIVE) {
                builder.append("%;");
            }
            return this;
        }

        /**
         * 设置宽度
         *
         * @param width
         * @param unit
         * @return
         */
        public StyleBuilder setWidth(int width, int unit) {
            builder.append("width:");
            if (width == AUTO) {
                builder.append("auto;");
            } else {
                builder.append(width);
                if (unit == TYPE_ABSOLUTE) {
                    builder.append("px;");
                } else if (unit == TYPE_RELATIVE) {
                    builder.append("%;");
                }
            }
            return this;
        }

        /**
         * 设置最大宽度
         *
         * @param maxWidth
         * @param unit
         * @return
         */
        public StyleBuilder setMaxWidth(int maxWidth, int unit) {
            builder.append("max-width:");
            builder.append(maxWidth);
            if (unit == TYPE_ABSOLUTE) {
                builder.append("px;");
            } else if (unit == TYPE_RELATIVE) {
                builder.append("%;");
            }
            return this;
        }

        /**
         * 设置最小宽度
         *
         * @param minWidth
         * @param unit
         * @return
         */
        public StyleBuilder setMinWidth(int minWidth, int unit) {
            builder.append("min-width:");
            builder.append(minWidth);
            if (unit == TYPE_ABSOLUTE) {
                builder.append("px;");
            } else if (unit == TYPE_RELATIVE) {
                builder.append("%;");
            }
            return this;
        }

        /**
         * 设置行高
         *
         * @param lineHeight
         * @return
         */
        public StyleBuilder setLineHeight(int lineHeight) {
            builder.append("line-height:").append(lineHeight).append("px;");
            return this;
        }


        /**
         * 设置 单词之间的 间距
         *
         * @param space
         * @return
         */
        public StyleBuilder setWordSpace(int space) {
            builder.append("word-spacing:").append(space).append("px;");
            return this;
        }

        /**
         * 设置 中文字间隔
         *
         * @param space
         * @return
         */
        public StyleBuilder setLetterSpace(int space) {
            builder.append("letter-spacing:").append(space).append("px;");
            return this;
        }


        /**
         * 设置边框风格
         *
         * @return
         */
        public StyleBuilder setBorderStyle(String style) {
            // Applies the same style to all four sides.
            setBorderStyle(style, style, style, style);
            return this;
        }


        /**
         * 设置边框风格
         *
         * @param leftStyle
         * @param topStyle
         * @param rightStyle
         * @param bottomStyle
         * @return
         */
        public StyleBuilder setBorderStyle(String leftStyle, String topStyle, String rightStyle, String bottomStyle) {
            builder.append("border-left-style:").append(leftStyle).append(";")
                    .append("border-right-style:").append(rightStyle).append(";")
                    .append("border-top-style:").append(topStyle).append(";")
                    .append("border-bottom-style:").append(bottomStyle).append(";");
            return this;
        }


        /**
         * 设置边框的宽度
         *
         * @param lineWidth
         * @return
         */
        public StyleBuilder setBorderWidth(int lineWidth) {
            // Applies the same width to all four sides.
            setBorderWidth(lineWidth, lineWidth, lineWidth, lineWidth);
            return this;
        }


        /**
         * 设置边框的宽度
         *
         * @param leftWidth
         * @param topWidth
         * @param rightWidth
         * @param bottomWidth
         * @return
         */
        public StyleBuilder setBorderWidth(int leftWidth, int topWidth, int rightWidth, int bottomWidth) {
            builder.append("border-left-width:").append(leftWidth).append("px;")
                    .append("border-top-width:").append(topWidth).append("px;")
                    .append("border-right-width:").append(rightWidth).append("px;")
                    .append("border-bottom-width:").append(bottomWidth).append("px;");
            return this;
        }


        /**
         * 设置透明度
         *
         * @param opacity
         * @param finishopacity
         * @param style         //图片样式,数值为0-3，含义不同，mask=1和radial=3表示从中心向周边渐变
         * @param startX        //起始点x轴坐标，或最大透明度区域x轴坐标
         * @param startY        //y轴坐标
         * @param finishX       //结束点x轴坐标
         * @param finishY       //y轴坐标
         * @return
         */
        public StyleBuilder setAlpha(int opacity, int finishopacity, int style, int startX, int startY, int finishX, int finishY) {
            builder.append("filter:Alpha(Opacity=").append(opacity)
                    .append(",finishopacity=").append(finishopacity)
                    .append(",style=").append(style)
                    .append(",startX=").append(startX)
                    .append(",startY=").append(startY)
                    .append(",finishX=").append(finishX)
                    .append(",finishY=").append(finishY)
                    .append(");");
            return this;
        }


        /**
         * 设置元素的定位方式
         *
         * @return
         */
        public StyleBuilder setPosition(String position) {
            builder.append("position:").append(position).append(";");
            return this;
        }


        /**
         * 设置垂直对齐方式
         *
         * @return
         */
        public StyleBuilder setVerticalAlign(String verticalAlign) {
            builder.append("vertical-align:").append(verticalAlign).append(";");
            return this;
        }


        /**
         * 设置块元素
         *
         * @return
         */
        public StyleBuilder setDisplay(String display) {
            builder.append("display:").append(display).append(";");
            return this;
        }


        /**
         * 设置溢出文本效果 , 例如 ellipsis
         *
         * @param textOverFlow
         * @return
         */
        public StyleBuilder setTextOverFlow(String textOverFlow) {
            builder.append("text-overflow:").append(textOverFlow).append(";");
            return this;
        }


        /**
         * 设置溢出 例如：hidden  auto
         *
         * @param overFlow
         * @return
         */
        public StyleBuilder setOverFlow(String overFlow) {
            builder.append("overflow:").append(overFlow).append(";");
            return this;
        }


        /**
         * 设置空白区处理方式 , 例如 : nowrap normal pre pre-wrap
         *
         * @param whiteSpace
         * @return
         */
        public StyleBuilder setWhiteSpace(String whiteSpace) {
            builder.append("white-space:").append(whiteSpace).append(";");
            return this;
        }



        public String build() {
            return builder.toString();
        }

        public void clear() {
            // Keeps the attribute name, so later setters append after style= again.
            builder.delete(0, builder.length()).append("style=");
        }

    }


}
