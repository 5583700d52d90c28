/*
 * A CommonBean whose only addition is a list of RankNoteInfo entries, exposed through a plain
 * getter and setter.
 */
package com.valrono.prirenix.bean.rank;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

public class RankNoteBean
  extends CommonBean
{
  private List<RankNoteInfo> list;

  public List<RankNoteInfo> getList()
  {
    return this.list;
  }

  public void setList(List<RankNoteInfo> list)
  {
    this.list = list;
  }
}
