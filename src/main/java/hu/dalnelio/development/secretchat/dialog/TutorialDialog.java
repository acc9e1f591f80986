/*
 * Shows a non-cancelable tutorial of six pages in a ViewPager, with arrow buttons, a page counter
 * and one button that closes it. Each page is a TutorialFragment built from a title string, a
 * message string and a drawable, held in one list that feeds both the pager adapter and the
 * counter. A page-change listener keeps the counter, the arrow visibility and the button label in
 * step with the current page. Pressing the button records in preferences that the tutorial was
 * seen, then dismisses the dialog.
 */
package hu.dalnelio.development.secretchat.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.db.PreferencesHelper;
import hu.dalnelio.development.secretchat.fragment.TutorialFragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialDialog extends DialogFragment {

    public static TutorialDialog getInstance() {
        TutorialDialog tutorialDialog = new TutorialDialog();
        // No title bar and the app theme; setCancelable(false) means back presses and outside
        // touches do not close it, so the button is the only way out.
        tutorialDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
        tutorialDialog.setCancelable(false);

        return tutorialDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tutorial, container, false);

        final ViewPager viewPager = view.findViewById(R.id.tutorial_view_pager);
        final TextView counter = view.findViewById(R.id.counter);
        final ImageView left = view.findViewById(R.id.nav_left);
        // The pager opens on page 0 and onPageSelected does not run for that first page, so the
        // left arrow has to start hidden here.
        left.setVisibility(View.INVISIBLE);
        final ImageView right = view.findViewById(R.id.nav_right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back; the left arrow is hidden on the first page, and ViewPager
                // also clamps an out-of-range index.
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            }
        });

        final TextView button = view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial is flagged as seen whether the button reads SKIP or OK, so leaving
                // early counts the same as finishing.
                PreferencesHelper.getInstance(getActivity()).saveTutorialSeen(true);

                dismiss();
            }
        });

        final List<TutorialFragment> tutorialFragmentList = new ArrayList<>();
        tutorialFragmentList.add(TutorialFragment.getInstance(getString(R.string.tutorial_title_1), getString(R.string.tutorial_msg_1), R.drawable.tutorial_1));
        tutorialFragmentList.add(TutorialFragment.getInstance(getString(R.string.tutorial_title_2), getString(R.string.tutorial_msg_2), R.drawable.tutorial_2));
        tutorialFragmentList.add(TutorialFragment.getInstance(getString(R.string.tutorial_title_3), getString(R.string.tutorial_msg_3), R.drawable.tutorial_3));
        tutorialFragmentList.add(TutorialFragment.getInstance(getString(R.string.tutorial_title_4), getString(R.string.tutorial_msg_4), R.drawable.tutorial_4));
        tutorialFragmentList.add(TutorialFragment.getInstance(getString(R.string.tutorial_title_5), getString(R.string.tutorial_msg_5), R.drawable.tutorial_5));
        tutorialFragmentList.add(TutorialFragment.getInstance(getString(R.string.tutorial_title_6), getString(R.string.tutorial_msg_6), R.drawable.tutorial_6));

        // Initial counter for the first page; with six pages this reads 1/6.
        counter.setText("1/" + tutorialFragmentList.size());
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands back the same pre-built fragment for each position; the adapter uses the
                // child fragment manager, so the pages belong to this dialog.
                return tutorialFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return tutorialFragmentList.size();
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so position 2 shows 3/6.
                counter.setText((position + 1) + "/" + tutorialFragmentList.size());

                if (position == 0) {
                    left.setVisibility(View.INVISIBLE);
                } else {
                    left.setVisibility(View.VISIBLE);
                }

                // On the last page (position 5 of 6) the right arrow hides and the button reads
                // OK; on any earlier page the arrow shows and it reads SKIP.
                if (position == tutorialFragmentList.size()-1) {
                    right.setVisibility(View.INVISIBLE);
                    button.setText("OK");
                } else {
                    right.setVisibility(View.VISIBLE);
                    button.setText("SKIP");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

}
