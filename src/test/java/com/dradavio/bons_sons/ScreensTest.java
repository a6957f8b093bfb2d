/*
 * Checks three standalone screens built with Robolectric. PostActivity shows a synced post's title
 * and renders its HTML body as styled text. FullScreenImageViewer picks its image from an
 * image_url extra, a drawable_id extra or its placeholder. ContactsActivity shows its contact
 * text.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FullScreenImageViewer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A post, the full-screen image viewer and the contacts screen. */
public class ScreensTest extends AppTest {

    @Test
    public void postShowsTheSyncedTitleAndHtmlBody() throws Exception {
        FestivalActivity festival = startFestival();
        Activity post = Robolectric.buildActivity(PostActivity.class,
                new Intent(festival, PostActivity.class).putExtra("post_id", 1L)).setup().get();

        assertEquals("Welcome", ((TextView) post.findViewById(R.id.action_title)).getText().toString());
        Spanned body = (Spanned) ((TextView) post.findViewById(R.id.post_text_view)).getText();
        assertTrue(body.toString().startsWith("Welcome to Example Sounds 2027!"));
        // The body's bold markup becomes StyleSpans, and the first span must cover exactly
        // "Example Sounds".
        StyleSpan[] bold = body.getSpans(0, body.length(), StyleSpan.class);
        assertEquals("Example Sounds", body.subSequence(body.getSpanStart(bold[0]), body.getSpanEnd(bold[0])).toString());

        // A post that a sync removed opens on the bare layout.
        Activity removed = Robolectric.buildActivity(PostActivity.class,
                new Intent(festival, PostActivity.class).putExtra("post_id", 99L)).setup().get();
        // Post 99 is not stored, so the body view keeps its empty layout text.
        assertEquals("", ((TextView) removed.findViewById(R.id.post_text_view)).getText().toString());
    }

    @Test
    public void imageViewerShowsTheUrlTheDrawableOrThePlaceholder() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "band.png");
        // Writes a 5 by 3 PNG to the cache, loaded through a file URI; a width of 5 shows that
        // this bitmap, and not a resource, was loaded.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        ImageView fromUrl = viewer(new Intent().putExtra("image_url", Uri.fromFile(png).toString()));
        // Loading from a URL is asynchronous, so the test polls for the decoded bitmap.
        waitFor(() -> fromUrl.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) fromUrl.getDrawable()).getBitmap().getWidth() == 5);

        ImageView fromDrawable = viewer(new Intent().putExtra("drawable_id", R.drawable.icon));
        // Drawables are compared by constant state, since separate loads of one resource give
        // separate Drawable objects that share it.
        assertEquals(fromDrawable.getResources().getDrawable(R.drawable.icon).getConstantState(),
                fromDrawable.getDrawable().getConstantState());

        ImageView neither = viewer(new Intent());
        // With neither extra, the viewer falls back to the placeholder drawable.
        assertEquals(neither.getResources().getDrawable(R.drawable.placeholder).getConstantState(),
                neither.getDrawable().getConstantState());
    }

    private static ImageView viewer(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageViewer.class).putExtras(extras);
        // Extras are copied onto an explicit intent so that each case starts the same activity.
        return Robolectric.buildActivity(FullScreenImageViewer.class, intent).setup().get().findViewById(R.id.my_image);
    }

    @Test
    public void contactsShowTheirLayout() {
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // The content frame's first child is the layout's root, a TextView that holds the contact
        // text.
        TextView text = (TextView) ((ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("info@event.example"));
    }
}
