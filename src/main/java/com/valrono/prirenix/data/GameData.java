/*
 * Represents one row of a grouped game list, whose type selects INDEX or GAME. Rows are equal by
 * type and title together, ignoring game and pinyin, so a heading and a game with the same title
 * stay distinct.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.bean.game.Game;

public class GameData {
    /**
     * 折叠首字母
     */
    public static final int INDEX = 0;
    /**
     * 游戏名称
     */
    public static final int GAME = 1;
    private Game game;

    /**
     * 游戏名拼音首字母
     */
    private String gameNamePinyin;

    private int type;


    private String title;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public String getGameNamePinyin() {
        return gameNamePinyin;
    }

    public void setGameNamePinyin(String gameNamePinyin) {
        this.gameNamePinyin = gameNamePinyin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameData gameData = (GameData) o;

        // title must be set before equals or hashCode is called on either row.
        return type == gameData.type && title.equals(gameData.title);

    }

    @Override
    public int hashCode() {
        int result = type;
        // E.g. type 1 with title t hashes to 31 + t.hashCode().
        result = 31 * result + title.hashCode();
        return result;
    }
}
