/*
 * Holds an attachment list and a current position, and registers itself with ObjectConfig at
 * construction under a random UUID config key, so each instance gets a distinct key; unRegist
 * calls ObjectConfig.unRegisterObj.
 */
package com.valrono.prirenix.data;

import com.valrono.prirenix.action.ObjectConfig;
import com.valrono.prirenix.bean.note.NoteAttacheInfo;

import java.util.List;
import java.util.UUID;

public class AttachesData implements ObjectConfig.Configable{
    private String key;
    private List<NoteAttacheInfo> attacheInfoList;
    /**
     * Starts at 0 and is never checked against the list size.
     */
    private int currentIndex;

    public AttachesData() {

        key = UUID.randomUUID().toString();
        regist();

    }


    @Override
    public void regist() {
        ObjectConfig.registerObj(this);
    }

    @Override
    public void unRegist() {
        ObjectConfig.unRegisterObj(this);
    }

    @Override
    public String getConfigKey() {
        return key;
    }


    public List<NoteAttacheInfo> getAttacheInfoList() {
        return attacheInfoList;
    }

    public void setAttacheInfoList(List<NoteAttacheInfo> attacheInfoList) {
        this.attacheInfoList = attacheInfoList;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
