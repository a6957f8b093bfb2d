/*
 * Shows one stored post, with its HTML body rendered as styled text and its title in a simple
 * action bar whose parent button navigates up. A Realm instance is opened in onCreate and closed
 * in onDestroy. Leaving by back or by up plays the same left_in/right_out slide.
 */
package com.dradavio.bons_sons;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.Post;
import com.google.android.youtube.player.YouTubeBaseActivity;

import io.realm.Realm;

public class PostActivity extends YouTubeBaseActivity
{
    private PostActivity activity;
    private Realm realm;
    private Post post;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.post);

        Utils.setStatusBarColor(this);

        realm = Realm.getDefaultInstance();

        // A missing "post_id" yields 0. Then nothing is queried and the action bar is not set up,
        // leaving the bare layout. So does an id whose post is not stored (removed by a sync).
        Long postId = getIntent().getLongExtra("post_id", 0);

        if(postId != 0)
        {
            // The post is kept in a field because setupActionBar reads its title after this
            // lookup.
            post = realm.where(Post.class).equalTo("id", postId).findFirst();

            if(post != null)
            {
                TextView body_text_view = (TextView)findViewById(R.id.post_text_view);

                // The body is stored as HTML and is turned into styled text by Html.fromHtml
                // rather than shown as raw markup.
                body_text_view.setText(Html.fromHtml(post.getBody()));

                setupActionBar();
            }
        }



    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        realm.close();
        super.onDestroy();
    }

    /**
     * Must run only once post is loaded, since the title comes from it; onCreate calls it only
     * after the post is found.
     */
    private void setupActionBar()
    {
        View actionBar = findViewById(R.id.simple_action_bar);

        TextView action_title = (TextView) actionBar.findViewById(R.id.action_title);

        action_title.setText(post.getTitle());

        View parent = actionBar.findViewById(R.id.parent);
        ImageView parent_icon = (ImageView) parent.findViewById(R.id.parent_icon);

        // The parent icon is tinted with the simple action bar's parent-icon colour.
        Utils.paintDrawable(activity, R.color.simple_action_bar_parent_icon, parent_icon);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavUtils.navigateUpFromSameTask(activity);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

    }

    /**
     * The reverse slide is applied when leaving by the back button too, matching the up button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

}
