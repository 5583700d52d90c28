/*
 * Builds picker popups for gender, area, game, birthday and constellation on first request, then
 * hands back the same cached window, so arguments to a later call have no effect. Area lists come
 * from parsing the city.plist asset into province and city lists. Game names come from
 * GameController, with gameIds kept index-aligned to the names so that a chosen position maps back
 * to a game id. getGameIdByPos depends on getGamePicker having filled that list.
 */
package com.valrono.prirenix.view.pickerview.utils;

import android.content.Context;
import android.util.Xml;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.game.Game;
import com.valrono.prirenix.controllor.GameController;
import com.valrono.prirenix.utlis.camera.DensityUtil;
import com.valrono.prirenix.view.pickerview.popupwindow.OptionsPopupWindow;
import com.valrono.prirenix.view.pickerview.popupwindow.TimePopupWindow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PickerWindowUtils {
    private static final String TAG = PickerWindowUtils.class.getSimpleName();

    private Context context;

    private OptionsPopupWindow genderPicker;
    private OptionsPopupWindow areaPicker;
    private OptionsPopupWindow gamePicker;
    private TimePopupWindow birthdayPicker;
    private OptionsPopupWindow constellationPicker;
    
    /**
     * Filled by getGamePicker; position i holds the id of the name at position i.
     */
    public List<Long> gameIds=new ArrayList<>();

    public PickerWindowUtils(Context context) {
        this.context = context;

    }

    /**
     * sex is read only on the first call, when the window is built.
     */
    public OptionsPopupWindow getGenderPicker(int sex) {
        if (genderPicker == null) {
            initGenderPicker(sex);
        }
        return genderPicker;
    }

    private void initGenderPicker(int sex) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("男");
        list.add("女");
        genderPicker = new OptionsPopupWindow(context);
        genderPicker.setPicker(list);
        genderPicker.setCenterRectWidth(DensityUtil.dip2px(context, 50));
        // Values start at 1: sex 1 selects index 0 and sex 2 selects index 1; 0 or less keeps the
        // picker's default selection.
        if (sex > 0) {
            genderPicker.setSelectOptions(sex -1);
        }
    }

    public OptionsPopupWindow getAreaPicker() {
        if (areaPicker == null) {
            initAreaPicker();
        }
        return areaPicker;
    }

    private void initAreaPicker() {

        ArrayList<String> option1 = new ArrayList<String>();
        ArrayList<ArrayList<String>> option2 = new ArrayList<ArrayList<String>>();

        // A failure while reading or parsing leaves areaPicker null, so getAreaPicker returns null
        // and tries again on its next call.
        try {
            // 读取省市数据
            InputStream is = context.getAssets().open("city.plist");
            try {
                paraeCity(is, option1, option2);
            } finally {
                // Closing in finally releases the asset stream even when parsing throws.
                is.close();
            }
            areaPicker = new OptionsPopupWindow(context);
            // City list i belongs to province i only if key and dict elements appear in matching
            // order.
            areaPicker.setPicker(option1, option2, true);
            areaPicker.setSelectOptions(0, 0);
            areaPicker.setCenterRectWidth(DensityUtil.dip2px(context, 83));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OptionsPopupWindow getGamePicker() {
        if (gamePicker == null) {
        	// Cleared so the ids line up with the option list built here.
        	gameIds.clear();
            ArrayList<String> options = new ArrayList<String>();
            List<Long> gameKey = GameController.getInstance().getAllGames();
            for (int i = 0; i < gameKey.size(); i++) {
                Game game = GameController.getInstance().getData(gameKey.get(i));
                // Missing games are left out of both lists together, which keeps them aligned: ids
                // [5,7,9] with 7 missing give two options and gameIds [5,9], so position 1 maps to
                // 9.
                if (game!=null) {
                	options.add(game.getName());
                	gameIds.add(game.getGameId());
                }
            }
            gamePicker = new OptionsPopupWindow(context);
            gamePicker.setCenterRectWidth(DensityUtil.dip2px(context, 50));
            gamePicker.setPicker(options);
        }
        return gamePicker;
    }
    
    /**
     * pos must be below the size of gameIds, or the list lookup throws.
     */
    public long getGameIdByPos(int pos){
    	return gameIds.get(pos);
    }

    /**
     * Walks the plist as a pull stream. Each key element's text becomes a province. Each dict
     * element starts a fresh list that collects the text of its string elements, and that list is
     * appended to option2 at the dict's end tag.
     */
    private void paraeCity(InputStream is, ArrayList<String> option1, ArrayList<ArrayList<String>> option2) throws XmlPullParserException,
            IOException {

        ArrayList<String> arr = null;

        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(is, "UTF-8");
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals("key")) {
                        // Advancing once moves to the element's text event, which getText then
                        // reads.
                        pullParser.next();
                        option1.add(pullParser.getText());
                    } else if (pullParser.getName().equals("dict")) {
                        arr = new ArrayList<String>();
                        pullParser.next();
                    } else if (pullParser.getName().equals("string")) {
                        pullParser.next();
                        arr.add(pullParser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (pullParser.getName().equals("dict")) {
                        option2.add(arr);
                        arr = null;
                    }
                    break;
            }
            event = pullParser.next();
        }
    }

    public TimePopupWindow getBirthdayPicker() {
        if (birthdayPicker == null) {
            initBirthdayPicker();
        }
        return birthdayPicker;
    }

    private void initBirthdayPicker() {
        birthdayPicker = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
        birthdayPicker.setCenterRectWidth(DensityUtil.dip2px(context, 50));
    }

    public OptionsPopupWindow getConstellationPicker() {
        if (constellationPicker == null) {
            initConstellationPicker();
        }
        return constellationPicker;
    }

    private void initConstellationPicker() {
        constellationPicker = new OptionsPopupWindow(context);
        ArrayList<String> list = new ArrayList<String>();
        // Options keep the order of the resource array.
        String[] constellation = context.getResources().getStringArray(R.array.constellation);
        for (String item : constellation) {
            list.add(item);
        }
        constellationPicker.setPicker(list);
        constellationPicker.setCenterRectWidth(DensityUtil.dip2px(context, 85));
    }
}
