package com.quasarix.realtimetranslation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quasarix.realtimetranslation.R;

/**
 * The voice tab: live recognition with translation (AudioFragment) and the two-person
 * conversation (ConversationNew2025Fragment) as two pages under their titles, and a clear control
 * that asks the page shown to clear itself.
 */
public class AudioMainFragment extends Fragment implements View.OnClickListener {

    private ViewPager view_pager;
    private FragmentPagerAdapter adapter;
    private TextView tv_tab_audio;
    private TextView tv_tab_conversation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_main, container, false);
        tv_tab_audio = view.findViewById(R.id.tv_tab_audio);
        tv_tab_conversation = view.findViewById(R.id.tv_tab_conversation);
        tv_tab_audio.setOnClickListener(this);
        tv_tab_conversation.setOnClickListener(this);
        view.findViewById(R.id.iv_clear).setOnClickListener(this);

        view_pager = view.findViewById(R.id.view_pager);
        // The pages are told when they are shown through setUserVisibleHint, which AudioFragment
        // listens to.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? AudioFragment.newInstance("audio")
                        : ConversationNew2025Fragment.newInstance("conversation");
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        showTitle(view_pager.getCurrentItem());
        return view;
    }

    private void showTitle(int position) {
        tv_tab_audio.setSelected(position == 0);
        tv_tab_conversation.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_audio:
                view_pager.setCurrentItem(0);
                break;
            case R.id.tv_tab_conversation:
                view_pager.setCurrentItem(1);
                break;
            case R.id.iv_clear:
                clearPageShown();
                break;
        }
    }

    /** The page shown clears itself (each asks for confirmation first). */
    private void clearPageShown() {
        int position = view_pager.getCurrentItem();
        // Gives the page already added for this position (it is created only if missing).
        adapter.startUpdate(view_pager);
        Object page = adapter.instantiateItem(view_pager, position);
        adapter.finishUpdate(view_pager);
        if (page instanceof AudioFragment) {
            ((AudioFragment) page).onClearClick();
        } else if (page instanceof ConversationNew2025Fragment) {
            ((ConversationNew2025Fragment) page).onClearClick();
        }
    }
}
