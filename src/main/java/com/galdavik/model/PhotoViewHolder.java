/*
 * Bundles a View, a caption string and an ImageView passed in together. The caption and thumbnail
 * can be replaced later, but the view is fixed at construction.
 */
package com.galdavik.model;

import android.view.View;
import android.widget.ImageView;

/**
 * Helper class to hold the Picture thumbnail object.
 */
public class PhotoViewHolder {
    private View itemView;
    private String caption;
    private ImageView thumbnail;

    public PhotoViewHolder(View itemView, String caption, ImageView thumbnail) {
        this.caption = caption;
        this.itemView = itemView;
        this.thumbnail = thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public void setThumbnail(ImageView thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public View getView() {
        return itemView;
    }


}
