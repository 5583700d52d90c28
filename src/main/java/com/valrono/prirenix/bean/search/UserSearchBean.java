/*
 * Extends CommonBean with a single UserQueryResult field; setQueryResult replaces any earlier
 * value rather than merging with it.
 */
package com.valrono.prirenix.bean.search;

import com.valrono.prirenix.bean.CommonBean;

public class UserSearchBean
  extends CommonBean
{
      private UserQueryResult queryResult;

      public UserQueryResult getQueryResult()
      {
            return this.queryResult;
      }

      public void setQueryResult(UserQueryResult queryResult)
      {
            this.queryResult = queryResult;
      }
}
