/*
 * Adds a single GameQueryResult field to CommonBean; NoteSearchBean, TopicSearchBean and
 * UserSearchBean follow the same shape with their own result types.
 */
package com.valrono.prirenix.bean.search;

import com.valrono.prirenix.bean.CommonBean;

public class GameSearchBean
  extends CommonBean
{
      private GameQueryResult queryResult;

      public GameQueryResult getQueryResult()
      {
            return this.queryResult;
      }

      public void setQueryResult(GameQueryResult queryResult)
      {
            this.queryResult = queryResult;
      }
}
