/*
 * Serves as the base activity for an intro tour, and a subclass fills it by calling addSlide from
 * init, which stores each slide and its background at the same index. onCreate wires the buttons,
 * calls init, and only then sets the adapter, so every slide exists before the pager counts them.
 * Each page change runs showSlide, which swaps the root background and shows either Next or Done;
 * Skip and Done hand control to the subclass.
 */
package com.welmeno.deft.android.tutorial;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmeno.deft.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro pager: one slide a page, each over its own background, with Skip, Next and (on the last slide) Done.
 */
public abstract class AppTour extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private final List<Drawable> backgrounds = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;

    public abstract void init(Bundle savedInstanceState);

    public abstract void onSkipPressed();

    public abstract void onDonePressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_tour);
        pager = findViewById(R.id.tourPager);
        skipButton = findViewById(R.id.tourSkip);
        nextButton = findViewById(R.id.tourNext);
        doneButton = findViewById(R.id.tourDone);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves on one page. setCurrentSlide ignores a position past the end, so with
                // three slides, a press at index 2 asks for index 3, and nothing happens.
                setCurrentSlide(pager.getCurrentItem() + 1);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSlide(position);
            }
        });
        // This call must run before setAdapter, because the adapter takes its count from
        // slides.size(), and slides added later would not match the count the pager was given.
        init(savedInstanceState);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible slide is resumed, and
        // neighbouring slides stay at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        // onPageSelected does not fire for the first page, so the background and buttons for slide
        // 0 are set by hand.
        showSlide(0);
    }

    /**
     * Slides and backgrounds grow in step, so slide i always uses background i.
     */
    public void addSlide(Fragment slide, Drawable background) {
        slides.add(slide);
        backgrounds.add(background);
    }

    public void setCurrentSlide(int position) {
        if (position < slides.size()) {
            pager.setCurrentItem(position);
        }
    }

    public void setSkipButtonTextColor(int color) {
        skipButton.setTextColor(color);
    }

    public void setNextButtonColorToWhite() {
        nextButton.setTextColor(Color.WHITE);
    }

    public void setDoneButtonTextColor(int color) {
        doneButton.setTextColor(color);
    }

    private void showSlide(int position) {
        // This check guards against a position that has no background; because addSlide is the
        // only way to fill either list, it passes for any valid page.
        if (position < backgrounds.size()) {
            findViewById(R.id.tourRoot).setBackground(backgrounds.get(position));
        }
        // Example: with three slides, last is true at position 2. With no slides, size minus one
        // is -1, so position 0 counts as last and Done shows.
        boolean last = position >= slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
