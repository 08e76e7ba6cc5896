package br.com.quabenix.support.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a space of the given height below each item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpaceHeight;

    public void setVerticalSpaceHeight(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = verticalSpaceHeight;
    }
}
