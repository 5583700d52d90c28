/*
 * Adds a single NoteQueryResult to CommonBean; the getter returns null until setQueryResult has
 * been called.
 */
package com.valrono.prirenix.bean.search;

import com.valrono.prirenix.bean.CommonBean;

public class NoteSearchBean
  extends CommonBean
{
      private NoteQueryResult queryResult;

      public NoteQueryResult getQueryResult()
      {
            return this.queryResult;
      }

      public void setQueryResult(NoteQueryResult queryResult)
      {
            this.queryResult = queryResult;
      }
}
