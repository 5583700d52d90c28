/*
 * Builds a black ViewPager in code from the arguments written by ActivityTransitionEnterHelper.
 * The URL list feeds an inline adapter that creates one full-size ImageView per page and loads the
 * picture into it. The pager creates and drops pages as the user swipes. The bundle's position
 * picks the page shown first.
 */
package com.valrono.prirenix.preview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrono.prirenix.utlis.image.ImageGetter;

import java.util.ArrayList;

/**
 * The several-pictures side of ActivityTransitionEnterHelper: a pager of the pictures, opened at
 * the chosen one. Tapping a picture closes the screen.
 */
public class ViewPagerFragment extends Fragment {

    /**
     * The bundle should hold the urls and position keys; it becomes the fragment's arguments,
     * which the framework keeps when the fragment is recreated.
     */
    public static ViewPagerFragment getInstance(Bundle bundle) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or a missing list give an empty pager rather than a crash.
        final ArrayList<String> urls = args == null ? null : args.getStringArrayList(ActivityTransitionEnterHelper.KEY_URLS);
        ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There are no pages when the list is null, so instantiateItem, which reads urls
                // directly, is never called in that case.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The object returned by instantiateItem is the page view itself, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any page finishes the whole activity, not just this fragment.
                        getActivity().finish();
                    }
                });
                ImageGetter.fetchBitmap(container.getContext(), imageView, urls.get(position));
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object passed in is the view added in instantiateItem, so removing it undoes
                // that call.
                container.removeView((View) object);
            }
        });
        if (args != null) {
            // Set after the adapter is attached, so the pager opens directly on that page; a
            // missing key reads as 0, the first picture.
            pager.setCurrentItem(args.getInt(ActivityTransitionEnterHelper.KEY_POSITION));
        }
        return pager;
    }
}
