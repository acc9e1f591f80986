/*
 * getInstance fills three fields, and onCreateView copies them into the layout's title, message
 * and image views each time the view is built.
 */
package hu.dalnelio.development.secretchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;

/**
 * One page of the tutorial: a title, a message and an image.
 */
public class TutorialFragment extends Fragment {

    /**
     * As with the other fragments, the page's content lives only in fields.
     */
    public static TutorialFragment getInstance(String title, String message, int imageRes) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.mTitle = title;
        tutorialFragment.mMessage = message;
        // imageRes is a resource ID handed straight to ImageView.setImageResource.
        tutorialFragment.mImageRes = imageRes;

        return tutorialFragment;
    }

    /**
     * Declared below the factory but set by it before the view exists; onCreateView only reads
     * them.
     */
    private String mTitle;
    private String mMessage;
    private int mImageRes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attached to the container by the caller, not by inflate, since the last argument is
        // false.
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        TextView title = view.findViewById(R.id.title);
        title.setText(mTitle);
        TextView message = view.findViewById(R.id.message);
        message.setText(mMessage);
        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(mImageRes);

        return view;
    }
}
