/*
 * Offers eight TV genre cards. Tapping a card turns the card's id into a genre name and opens
 * ChannelListActivity with that genre, together with the RemoteDetails this screen received. The
 * toolbar arrow and the back key close the screen.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RemoteDetails;

public class GenreActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private CardView entertainmentCV, sportCV, kidsCV, moviesCV, infotainmentCV, newsCV, lifestyleCV, musicCV;
    /**
     * Index order here differs from the card field order above: movies is index 2 and kids is
     * index 3, and onClick relies on these positions.
     */
    private String[] genreList = {"Entertainment", "Sport", "Movies", "Kids", "Infotainment", "News", "Lifestyle", "Music"};
    /**
     * Read from the launching intent's "remoteDetails" serializable extra; it is null when the
     * extra is absent and is passed on unchanged to ChannelListActivity.
     */
    private RemoteDetails remoteDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        if (getIntent() != null) {
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }
        setToolBarDetails();
        initView();
    }

    private void initView() {
        entertainmentCV = (CardView) findViewById(R.id.entertainment_cv);
        sportCV = (CardView) findViewById(R.id.sport_cv);
        moviesCV = (CardView) findViewById(R.id.movies_cv);
        kidsCV = (CardView) findViewById(R.id.kids_cv);
        infotainmentCV = (CardView) findViewById(R.id.infotainment_cv);
        musicCV = (CardView) findViewById(R.id.music_cv);
        newsCV = (CardView) findViewById(R.id.news_cv);
        lifestyleCV = (CardView) findViewById(R.id.lifestyle_cv);

        entertainmentCV.setOnClickListener(this);
        sportCV.setOnClickListener(this);
        kidsCV.setOnClickListener(this);
        moviesCV.setOnClickListener(this);
        infotainmentCV.setOnClickListener(this);
        musicCV.setOnClickListener(this);
        newsCV.setOnClickListener(this);
        lifestyleCV.setOnClickListener(this);

    }


    /**
     * Must run after setContentView because it looks up the toolbar views. It hides the save_tv
     * view and tints the back arrow with black17 using SRC_ATOP, so the arrow takes that colour.
     */
    private void setToolBarDetails() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.title_tv);
        toolbarTitle.setText("Genre ");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    /**
     * The home arrow goes through onBackPressed, so it behaves like the back key; other items go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * For example, tapping kids_cv sends "Kids" from index 3. A view id that matches no card still
     * starts ChannelListActivity, but with a null genreType.
     */
    @Override
    public void onClick(View view) {
        String genreType;
        switch (view.getId()) {

            case R.id.entertainment_cv:
                genreType = genreList[0];
                break;
            case R.id.sport_cv:
                genreType = genreList[1];
                break;
            case R.id.movies_cv:
                genreType = genreList[2];
                break;
            case R.id.kids_cv:
                genreType = genreList[3];
                break;
            case R.id.infotainment_cv:
                genreType = genreList[4];
                break;
            case R.id.news_cv:
                genreType = genreList[5];
                break;
            case R.id.lifestyle_cv:
                genreType = genreList[6];
                break;
            case R.id.music_cv:
                genreType = genreList[7];
                break;
            default:
                genreType = null;
        }

        Intent i = new Intent(GenreActivity.this, ChannelListActivity.class);
        i.putExtra("genreType", genreType);
        i.putExtra("remoteDetails", remoteDetails);
        startActivity(i);

    }

}
