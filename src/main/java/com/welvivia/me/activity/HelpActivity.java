/*
 * Shows a swipeable gallery of welcome images with a row of dot indicators under it, and closes
 * itself when the button on the last page is tapped. onCreate inflates the layout and then
 * initView wires the gallery, the dots and the button. setGalleryIndex builds one dot per entry in
 * data, so the dot count always matches the image count. On each selection, the listener indexes
 * the dot array by position, so it relies on gallery positions staying below that count.
 */
package com.welvivia.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.android.ui.MGalleryView;
import com.welvivia.todayTask.R;

public class HelpActivity extends Activity  {

    /**
     * Held per instance, so the dot array goes with this screen; initView replaces it each time
     * the screen is created.
     */
    private ImageView[] imageviews;
    private TextView go; //最后一页的一个按钮
    /**
     * Drawable ids of the pages in display order. The length decides how many dots are built and
     * which index counts as last: with five images, dots are 0 to 4 and the button shows at
     * position 4.
     */
    final int[] data = { R.drawable.welcom1, R.drawable.welcom2,R.drawable.welcom3,R.drawable.welcom4,R.drawable.welcom5  };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        initView();
    }

    private void  initView(){
        MGalleryView gallery = (MGalleryView) findViewById(R.id.gallery_id);
        LinearLayout viewgroup = (LinearLayout) findViewById(R.id.linearlayout_id);
        go = (TextView) findViewById(R.id.go);
        //欢迎页面显示几张图就一行设置几个
        imageviews = setGalleryIndex(viewgroup);
        // The dots are built on the line above, before the listener is attached, so imageviews is
        // filled before any selection reads it.
        gallery.setSelfAdapter(this, data);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                //设置底部小圆点
                for(int i=0;i<imageviews.length;i++) {
                    // Every dot is reset first so that exactly one stays highlighted after the
                    // selected one is marked below.
                    imageviews[i].setImageResource(R.drawable.page_indicator);
                }
                imageviews[position].setImageResource(R.drawable.page_indicator_focused);

                // Only the final page shows the button; any other position hides it again, so
                // swiping back from the last page removes it.
                if( position ==imageviews.length -1){
                    //设置现在就去按钮显示
                    go.setVisibility( TextView.VISIBLE );

                }else{
                    go.setVisibility( TextView.GONE );
                }

            }
        });
        //进入按钮，点击以后关闭引导页
        go.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }});
    }

    //设置小圆点
    private ImageView[] setGalleryIndex( LinearLayout viewgroup ){
        // Clearing first keeps a rebuilt screen from appending a second row of dots after the old
        // ones.
        viewgroup.removeAllViews();  //清除小圆点
        ImageView[] imageviews = new ImageView[ data.length ];
        for( int i= 0; i<imageviews.length; i++){
            ImageView  newimage = new ImageView( this );
            // The sizes are raw pixels, since LayoutParams takes pixel values.
            ViewGroup.LayoutParams layoutPrefences = new ViewGroup.LayoutParams(20,10);
            newimage.setLayoutParams(layoutPrefences);
            newimage.setPadding(5, 0, 5, 0);
            imageviews[i]= newimage;
            // The first dot starts focused so the row is correct before the first selection event
            // arrives.
            if( i == 0 ){
                imageviews[ i ].setImageResource(R.drawable.page_indicator_focused);  //第一个位置默认亮点
            }else{
                imageviews[ i ].setImageResource( R.drawable.page_indicator );
            }
            viewgroup.addView( imageviews[i] );
        }
        return imageviews;
    }



}
