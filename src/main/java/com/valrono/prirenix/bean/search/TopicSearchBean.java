/*
 * Pairs the CommonBean fields with one TopicQueryResult, which a plain setter and getter store and
 * return as is.
 */
package com.valrono.prirenix.bean.search;

import com.valrono.prirenix.bean.CommonBean;

public class TopicSearchBean
  extends CommonBean
{
      private TopicQueryResult queryResult;

      public TopicQueryResult getQueryResult()
      {
            return this.queryResult;
      }

      public void setQueryResult(TopicQueryResult queryResult)
      {
            this.queryResult = queryResult;
      }
}
