/*
 * Shows a chat message's image through Picasso and keeps a flag that is true from the start of a
 * load until Picasso reports success or error. loadIntoImageView picks the source from the message
 * text and sets the flag; isLoading reads it.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.utils.ResResolver;

/**
 * The image of a chat message, loaded from a URL (agent images) or a local file (user images).
 * It reports whether the load is still running.
 */
public class GarriMexLoadingImageView extends AppCompatImageView {

    /**
     * True only between a started Picasso load and its callback; empty message content never sets
     * it.
     */
    private boolean isLoading;

    public GarriMexLoadingImageView(Context context) {
        super(context);
    }

    public GarriMexLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarriMexLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadIntoImageView(Context context, ConversationMsg msg) {
        String content = msg.getMsgContent();
        // Empty or null content skips Picasso: the error drawable is shown at once and the flag is
        // cleared, so the view never reports a load in progress.
        if (TextUtils.isEmpty(content)) {
            isLoading = false;
            setImageResource(ResResolver.getDrawableId("garrimex_ic_image_error"));
            return;
        }
        isLoading = true;
        RequestCreator request = content.startsWith("http://") || content.startsWith("https://")
                ? Picasso.get().load(content) : Picasso.get().load(new File(content));
        // Both drawables are looked up by name through ResResolver: the placeholder shows while
        // loading and the error drawable on failure.
        request.placeholder(ResResolver.getDrawableId("garrimex_ic_image_loading"))
                .error(ResResolver.getDrawableId("garrimex_ic_image_error"))
                .into(this, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Either outcome ends the load, so the flag returns to false.
                        isLoading = false;
                    }

                    @Override
                    public void onError(Exception e) {
                        isLoading = false;
                    }
                });
    }

    public boolean isLoading() {
        return isLoading;
    }
}
