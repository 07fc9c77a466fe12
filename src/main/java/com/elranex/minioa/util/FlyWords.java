/*
 * Runs a looping banner over a list of Staff, sliding in a layout that shows each entry's truename
 * followed by a fixed suffix, then sliding it out. startAnime must be called first: it stores the
 * views, list and activity in fields that the other methods and the listener classes read later.
 * Control then runs downAnime, flyWords, AsyncTaskAnima and the show/hide listeners. Those
 * listeners chain into each other, advancing index until the list is exhausted or stop is called,
 * and then upAnime hides the frame.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elranex.minioa.R;
import com.elranex.minioa.entity.Staff;

import java.util.List;

public class FlyWords {

    LayoutInflater mInflater;
    FrameLayout animeFrameLayout;
    LinearLayout animeLinearlayout;
    Activity activity;
    TextView animeText;
    ImageView  animeImage;
    protected DisplayImageOptions	optionsAvastar;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    List<Staff> staffList;
    /**
     * Both animations are built once in the constructor and reused for every entry, so their
     * listeners fire on each cycle.
     */
    TranslateAnimation translateAnimationShow;
    TranslateAnimation translateAnimationHide;
    FrameLayout stopAnime;
    View mainView;
    /**
     * Position of the entry currently on screen; the hide listener increments it, and stop pushes
     * it past any list size.
     */
    int index=0;
    boolean isAnimed = false;


    public FlyWords(Activity activity){
        mInflater = LayoutInflater.from(activity);
        // Configures the shared ImageLoader instance with 3 download threads and connect/read
        // timeouts of 6 * 1000 = 6000 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .threadPoolSize(3)
                .imageDownloader(new BaseImageDownloader(activity, 6 * 1000, 6 * 1000))
                .build();
        imageLoader.init(config);

        optionsAvastar = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .showImageOnLoading(R.drawable.avatar_default)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        // Moves vertically from one full own-height below its laid-out position (1) up to that
        // position (0) over 1000 ms; fillAfter keeps the final position once it ends.
        translateAnimationShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationShow.setDuration(1000);
        translateAnimationShow.setFillAfter(true);
        translateAnimationShow.setAnimationListener(new AnimationListenerShow());

        // Moves from the laid-out position (0) up by one full own height (-1), taking the banner
        // out upward.
        translateAnimationHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,-1);
        translateAnimationHide.setDuration(1000);
        translateAnimationHide.setFillAfter(true);
        translateAnimationHide.setAnimationListener(new AnimationListenerHide());
    }


    public void startAnime(Activity activity, View mainView,FrameLayout animeFrameLayout,LinearLayout animeLinearlayout,List<Staff> staffList){
        System.out.println("startAnime");
        // Resetting index lets the same instance replay a new list from its first entry.
        index=0;


        this.animeFrameLayout = animeFrameLayout;
        this.animeLinearlayout = animeLinearlayout;
        this.staffList = staffList;
        this.mainView = mainView;
        this.activity = activity;

        // The stop trigger must exist inside animeFrameLayout; if findViewById finds nothing, the
        // setOnClickListener call throws.
        stopAnime = (FrameLayout) animeFrameLayout.findViewById(R.id.stopAnime);
        stopAnime.setOnClickListener(new OnClickListenerStop());

        isAnimed=true;
        downAnime();//最先自上而下
    }


    public void stop(){
        // A value far beyond any list size makes the next hide-end callback take its else branch
        // instead of showing another entry.
        index=1000000000;
        // Only hides views after startAnime has run, because before that animeLinearlayout is
        // still null.
        if(isAnimed){
            animeLinearlayout.setVisibility(View.INVISIBLE);
            upAnime();
        }
    }


    public void downAnime(){
        System.out.println("downAnime");

        animeFrameLayout.setVisibility(View.VISIBLE);
        flyWords();
    }


    public void upAnime(){
        System.out.println("upAnime");
        animeFrameLayout.setVisibility(View.GONE);
    }

    public void flyWords() {
        animeFrameLayout.setVisibility(View.VISIBLE);
        // doInBackground only calls publishProgress, so the view lookups and the first animation
        // run in onProgressUpdate on the UI thread.
        new AsyncTaskAnima().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{});

    }


    class AnimationListenerShow implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            animeLinearlayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Chains show into hide, so each entry slides in and immediately slides out.
            animeLinearlayout.startAnimation(translateAnimationHide);
        }
    }

    class AnimationListenerHide implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // With 3 staff: hide ends at index 0 → 1, shows entry 1; 1 → 2, shows entry 2; 2 → 3,
            // not < 3, so the banner is hidden and upAnime runs.
            index++;
            if(index<staffList.size()) {
                // Uses animeText, which is assigned only in onProgressUpdate, so this listener
                // relies on that step having run first.
                animeText.setText(staffList.get(index).truename+" 加入群");
                animeLinearlayout.startAnimation(translateAnimationShow);
            }else {
                animeLinearlayout.setVisibility(View.INVISIBLE);
                upAnime();
            }
        }
    }

    protected class AsyncTaskAnima extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
            // The views are looked up on each run, so the layout passed to startAnime must contain
            // animeText and animeImage.
            animeText = (TextView)animeLinearlayout.findViewById(R.id.animeText);
           animeImage = (ImageView) animeLinearlayout.findViewById(R.id.animeImage);

            // With an empty list no animation starts, and the frame made visible by flyWords stays
            // visible.
            if(index<staffList.size()) {
                animeText.setText(staffList.get(index).truename+" 加入群");
                animeImage.setVisibility(View.GONE);
                animeLinearlayout.startAnimation(translateAnimationShow);

            }
        }

    }

    class OnClickListenerStop implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            stop();
        }
    }



}
