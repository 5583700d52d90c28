/*
 * Outer level of a ranking response: a CommonBean carrying a list of RankData, each of which holds
 * RankInfo entries.
 */
package com.valrono.prirenix.bean.rank;

import com.valrono.prirenix.bean.CommonBean;

import java.util.List;

public class RankBean
  extends CommonBean
{
  private List<RankData> list;

  public List<RankData> getList()
  {
    return this.list;
  }

  public void setList(List<RankData> list)
  {
    this.list = list;
  }
}
