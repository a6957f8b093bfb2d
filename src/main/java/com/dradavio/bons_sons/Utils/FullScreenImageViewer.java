/*
 * Shows one image full screen, chosen from the launching intent. A remote "image_url" loaded
 * through Picasso comes first, then a "drawable_id" resource, and otherwise the placeholder
 * drawable.
 */
package com.dradavio.bons_sons.Utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dradavio.bons_sons.R;
import com.squareup.picasso.Picasso;

public class FullScreenImageViewer extends AppCompatActivity {

    ImageView myImage;
    String url = "";
    Integer drawableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image_view);

        Utils.setStatusBarColor(this);

        url = getIntent().getStringExtra("image_url");
        // getIntExtra returns 0 when no id is passed, and the branch below reads 0 as "no
        // drawable".
        drawableId = getIntent().getIntExtra("drawable_id",0);

        myImage = (ImageView) findViewById(R.id.my_image);
        if(url!=null){
            // Picasso shows the placeholder while loading and again if the load fails.
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(myImage);
        }else if(drawableId!=0){
            Drawable mDrawable = getResources().getDrawable(drawableId);
            myImage.setImageDrawable(mDrawable);
        }else{
            Drawable mDrawable = getResources().getDrawable(R.drawable.placeholder);
            myImage.setImageDrawable(mDrawable);
        }
    }

}
