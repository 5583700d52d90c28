/*
 * Describes one credit record: its id and code, the owning user, the credit amount, a time value
 * and the name of the credit rule. Values are set and read through plain accessors. getStrTime is
 * the one derived getter, and it formats time through CommonUtils.getRecordStrTime each time it is
 * called.
 */
package com.valrono.prirenix.bean.record;

import com.valrono.prirenix.utlis.CommonUtils;

public class Record
{
      /**
       * The long ids and time start at 0L until a setter runs, credit starts at 0 by default, and
       * the strings start as null.
       */
      private long creditRecordId = 0L;
      private String creditRecordCode;
      private long userId = 0L;
      private int credit;
      private long time = 0L;
      private String creditRuleName;

      public long getCreditRecordId()
      {
            return this.creditRecordId;
      }

      public void setCreditRecordId(long creditRecordId)
      {
            this.creditRecordId = creditRecordId;
      }

      public String getCreditRecordCode()
      {
            return this.creditRecordCode;
      }

      public void setCreditRecordCode(String creditRecordCode)
      {
            this.creditRecordCode = creditRecordCode;
      }

      public long getUserId()
      {
            return this.userId;
      }

      public void setUserId(long userId)
      {
            this.userId = userId;
      }

      public int getCredit()
      {
            return this.credit;
      }

      public void setCredit(int credit)
      {
            this.credit = credit;
      }

      public long getTime()
      {
            return this.time;
      }

      /**
       * Formats the stored time on every call rather than caching it, so the result always
       * reflects the latest setTime.
       */
      public String getStrTime()
      {
            return CommonUtils.getRecordStrTime(this.time);
      }

      public void setTime(long time)
      {
            this.time = time;
      }

      public String getCreditRuleName()
      {
            return this.creditRuleName;
      }

      public void setCreditRuleName(String creditRuleName)
      {
            this.creditRuleName = creditRuleName;
      }

      @Override
      public String toString()
      {
            return "Record{creditRecordId=" + this.creditRecordId + ",creditRecordCode='" + this.creditRecordCode + '\'' + ",userId=" + this.userId + ",credit=" + this.credit + ",time=" + this.time + ",creditRuleName='" + this.creditRuleName + '\'' + '}';
      }
}
