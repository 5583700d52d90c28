/*
 * Shows the user's messages in two swipeable tabs, reminders and private messages, each backed by
 * a fragment kept in pageViews and titled from a string array. The pager adapter replaces the list
 * entries and the typed fields with whatever fragment instance the FragmentManager actually
 * attaches, so later calls reach the live fragment. Selecting the message tab asks its fragment to
 * refresh. The menu and background views are exposed to other code through getters.
 */
package com.valrono.prirenix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valrono.prirenix.R;
import com.valrono.prirenix.fragment.BaseStateFragment;
import com.valrono.prirenix.fragment.MessageFragment;
import com.valrono.prirenix.fragment.RemindFragment;
import com.valrono.prirenix.view.ReminderView;
import com.valrono.prirenix.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

// 消息
public class UserMessageActivity extends BaseActivity {

  @ViewInject(R.id.viewpager)
  private ViewPager viewPager;

  @ViewInject(R.id.indicator)
  private TabPageIndicator indicator;

  private PagerAdapter adapter;

  /**
   * The list index equals the page position, with PAGE_REMIND at 0 and PAGE_MESSAGE at 1; getCount
   * returns its size.
   */
  private List<BaseStateFragment> pageViews = new ArrayList<BaseStateFragment>();

  /**
   * Loaded only when the adapter is first created. getPageTitle indexes it by position, so it
   * needs at least as many entries as there are pages.
   */
  private String[] titles;

  private final int PAGE_REMIND = 0;
  private final int PAGE_MESSAGE = 1;

  private RemindFragment remindFragment;
  private MessageFragment messageFragment;

  @ViewInject(R.id.menu_layout)
  private View menuLayout;
  
  @ViewInject(R.id.bg_layout)
  private View bgLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_message_activity_layout);
    ViewUtils.inject(this);
    // The fragments are added before the adapter is set, because getCount reads the size of
    // pageViews.
    ininPageViews();
    initViewPager();
    initIndicator();
  }

  private void ininPageViews() {
    remindFragment = new RemindFragment();
    messageFragment = new MessageFragment();
    pageViews.add(remindFragment);
    pageViews.add(messageFragment);
  }

  private void initIndicator() {
    indicator.setViewPager(viewPager);
    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (position == PAGE_REMIND) {
          // 最新消息页
        } else if (PAGE_MESSAGE == position) {
          // 私信页
          messageFragment.autoRefresh();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void initViewPager() {
    // The adapter is created only if the pager has none yet, and titles is loaded at the same
    // time.
    if (viewPager != null) {
      if (viewPager.getAdapter() == null) {
        titles = getResources().getStringArray(R.array.user_message_titles);
        adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
      }
    }
  }

  /**
   * One slot per page, indexed by PAGE_REMIND and PAGE_MESSAGE.
   */
  private ReminderView[] reminderViews = new ReminderView[2];

  /**
   * Reads each tab's reminder view from the indicator; only the reminder tab, when present, is
   * told to show its reminder.
   */
  private void initReminderView() {
    reminderViews[PAGE_REMIND] = indicator.getReminderView(PAGE_REMIND);
    reminderViews[PAGE_MESSAGE] = indicator.getReminderView(PAGE_MESSAGE);
    if (reminderViews[PAGE_REMIND] != null) {
      reminderViews[PAGE_REMIND].showReminder(200);
    }
  }

  @OnClick(R.id.back)
  private void onBackClicked(View view) {
    finish();
  }

  class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return pageViews.get(position);
    }

    /**
     * When fragments are restored, FragmentPagerAdapter can return an existing fragment instead of
     * the one from getItem. Storing the returned instance keeps pageViews and the typed fields
     * pointing at the attached fragment, which onPageSelected then refreshes.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      BaseStateFragment fragment = (BaseStateFragment) super.instantiateItem(container, position);
      pageViews.set(position, fragment);
      if (position == PAGE_REMIND) {
        remindFragment = (RemindFragment) fragment;
      } else if (position == PAGE_MESSAGE) {
        messageFragment = (MessageFragment) fragment;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }

  }

  public View getMenuLayout() {
    return menuLayout;
  }

  public View getBgLayout() {
    return bgLayout;
  }
}
