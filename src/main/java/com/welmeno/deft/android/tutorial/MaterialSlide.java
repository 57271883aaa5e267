/*
 * A slide fragment whose image, title, description and colours go into its arguments Bundle
 * through newInstance, so they survive the fragment being recreated. onCreateView reads them back
 * and fills the material_slide layout.
 */
package com.welmeno.deft.android.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmeno.deft.android.R;

/**
 * One intro slide: an optional image, a title and a description in their colours.
 */
public class MaterialSlide extends Fragment {

    /**
     * Use this factory rather than the constructor, because a fragment the system rebuilds gets
     * its arguments back but nothing set on it directly.
     */
    public static MaterialSlide newInstance(int image, String title, String description, int titleColor, int descriptionColor) {
        MaterialSlide slide = new MaterialSlide();
        Bundle args = new Bundle();
        args.putInt("image", image);
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("titleColor", titleColor);
        args.putInt("descriptionColor", descriptionColor);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.material_slide, container, false);
        // requireArguments throws IllegalStateException when the slide was created without
        // newInstance.
        Bundle args = requireArguments();
        // An image of 0 means no image, so the view keeps whatever the layout gives it.
        if (args.getInt("image") != 0) {
            ((ImageView) view.findViewById(R.id.slideImage)).setImageResource(args.getInt("image"));
        }
        TextView title = view.findViewById(R.id.slideTitle);
        title.setText(args.getString("title"));
        title.setTextColor(args.getInt("titleColor"));
        TextView description = view.findViewById(R.id.slideDescription);
        description.setText(args.getString("description"));
        description.setTextColor(args.getInt("descriptionColor"));
        return view;
    }
}
