package br.com.quabenix.support.network;

public final class R {
    public static final class styleable {
        /**
         * 
Attributes that tell what layout manager to use for a RecyclerView.<br>
         * 
Includes an enumeration of LayoutManager providers included in the
 support library and a generic layout attribute that allows subclasses
 to name their LayoutManager class.<br>
         * 
Also includes an attribute which subclasses can annotate to have
 their scrolling axis and layout direction preconfigured.<br>
         * 
         */
        public static final int[] RecyclerView = { android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd };
        /**
         * 
 <p>This symbol is the offset where the {@link android.R.attr#orientation}
 attribute's value can be found in the {@link #RecyclerView} array.

         * <p><b>Use with</b>
         * <ul>
         * 
         * <li>The underlying <code>View</code> object of a <code>GridLayout</code>
         * 
         * </ul>
         * <p>

Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>

         * <tr><td><code>horizontal</code></td><td>0</td><td>Defines an horizontal widget</td></tr>
         * <tr><td><code>vertical</code></td><td>1</td><td>Defines a vertical widget</td></tr>
         * </table>

         * 
@see android.R.attr#orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * 
 <p>This symbol is the offset where the {@link br.com.quabenix.support.network.R.attr#layoutManager}
attribute's value can be found in the {@link #RecyclerView} array.


Name of the layout manager to use. Should be fully qualified name of a class that extends
             {@link android.support.v7.widget.RecyclerView.LayoutManager} and has a default constructor.
         * 
@see br.com.quabenix.support.network.R.attr#layoutManager
         */
        public static final int RecyclerView_layoutManager = 1;
        /**
         * 
 <p>This symbol is the offset where the {@link br.com.quabenix.support.network.R.attr#spanCount}
attribute's value can be found in the {@link #RecyclerView} array.


Span count for grid layout manager.
         * 
@see br.com.quabenix.support.network.R.attr#spanCount
         */
        public static final int RecyclerView_spanCount = 2;
        /**
         * 
 <p>This symbol is the offset where the {@link br.com.quabenix.support.network.R.attr#reverseLayout}
attribute's value can be found in the {@link #RecyclerView} array.


Reverse the layout direction for {@link android.support.v7.widget.LinearLayoutManager} and {@link android.support.v7.widget.GridLayoutManager}.
         * 
@see br.com.quabenix.support.network.R.attr#reverseLayout
         */
        public static final int RecyclerView_reverseLayout = 3;
        /**
         * 
 <p>This symbol is the offset where the {@link br.com.quabenix.support.network.R.attr#stackFromEnd}
attribute's value can be found in the {@link #RecyclerView} array.


When LayoutManager needs to start laying out data from a specific position,
             reversedLayout property decides whether it will first check items before or after
             given position.
             <p>
             If it is set to <code>false</code>, LayoutManager will check items after the given position
             first. This is the behavior for a typical LayoutManager and should be preferred.
             <p>
             If it is set to <code>true</code>, LayoutManager will check items before the given
             position. When there are more items in the Adapter than
             given adapter position, unoccupied space is distributed based on the stackFromEnd
             property. If stackFromEnd is also <code>true</code>, then the space will be put
             before the given position so that if item addition triggers a scroll, new views will be
             added towards negative indices (think of column position when used in
             RLT configuration). If stackFromEnd is <code>false</code>, then gap will be laid
             out after the position rather than before it.
             <p>
             Due to its nature of going in the reverse direction until it hits position 0,
             it can trigger a lot of view creation errors if there are nested RecyclerViews,
             therefore should be avoided unless absolutely necessary.
             <p>
             This property is the best way to start rendering a LayoutManager from an arbitrary position
             and then laying out in both regular and reverse direction from there.
             E.g, if you want to start from position 20, then reverseLayout will first place it at
             the expected scroll offset <code>x</code> and render from there in both directions.
             <p>
             If you set this property to <code>false</code>, you cannot go before position 20.
             If you set it to <code>true</code>, you still cannot go after position 20 since
             LayoutManager knows there are no more items in that direction.
             <p>
             This option does not effect from where to start laying out items when there is too few
             items to completely fill RecyclerView. It only effects where to prioritize creation of
             new Views. If you have 3 items that needs to be placed in LTR fashion, it will always
             place item 0 first and do item placement towards the end of the view.
         * 
@see br.com.quabenix.support.network.R.attr#stackFromEnd
         */
        public static final int RecyclerView_stackFromEnd = 4;
    };
    public final static class id {
        /**
         * 
       <p>NOTE: Implementors of borders and shadows (custom or otherwise) should be aware that a
 child's "elevation" property is reserved for resting-state, static elevation of the view
 relative to its parent.  RecyclerView will, at times, manunipulate the "translationZ" property,
 which is dynamic elevation offset used for animations.  In the general case, the actual
 elevation of a view is the sum of these two properties.  So, custom RecyclerView.ItemDecoration
 classes should avoid manipulating elevation, which is no longer guaranteed to be static.
 @see android.view.View#getElevation()
         */
        public static final int item_touch_helper_previous_elevation = 0x7f100005;
    };
    public final static class dimen {
        /**
         * 
   This defines the maximum pixels per frame that the drag scrolling in ItemTouchHelper
 will perform. This is useful when trying to scroll through a large list or sluggish
 device as the default estimation logic may create a huge jump.<br>
 There are two common usecases where your may want to change this value:<br>
 - If when you call scrollVerticallyBy method on your LayoutManager, you scroll less than
 you've requested, you should reduce this value. A common case in GridLayoutManager
 where this value needs to be set as low as 1.<br>
 - If your items are very large (such as in fullscreen in landscape mode) and the list
 becomes very sluggish while auto scrolling, you should set this number to a reasonable
 value considering the frame time to avoid jumpy scrolling behavior.
 <p>
 If you set this value to <= 0, ItemTouchHelper will use the estimated item size to
 calculate the max scroll in a frame.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0c006f;
    };
    public final static class attr {
        /**
         * 
 Name of the layout manager to use. Should be fully qualified name of a class that extends
             {@link android.support.v7.widget.RecyclerView.LayoutManager} and has a default constructor.
         * 
         */
        public static final int layoutManager = 0x7f01012c;
        /**
         * 
Reverse the layout direction for {@link android.support.v7.widget.LinearLayoutManager} and {@link android.support.v7.widget.GridLayoutManager}.
         * 
         */
        public static final int reverseLayout = 0x7f01012e;
        /**
         * 
 Span count for grid layout manager.
         * 
         */
        public static final int spanCount = 0x7f01012d;
        /**
         * 
 When LayoutManager needs to start laying out data from a specific position,
             reversedLayout property decides whether it will first check items before or after
             given position.
             <p>
             If it is set to <code>false</code>, LayoutManager will check items after the given position
             first. This is the behavior for a typical LayoutManager and should be preferred.
             <p>
             If it is set to <code>true</code>, LayoutManager will check items before the given
             position. When there are more items in the Adapter than
             given adapter position, unoccupied space is distributed based on the stackFromEnd
             property. If stackFromEnd is also <code>true</code>, then the space will be put
             before the given position so that if item addition triggers a scroll, new views will be
             added towards negative indices (think of column position when used in
             RLT configuration). If stackFromEnd is <code>false</code>, then gap will be laid
             out after the position rather than before it.
             <p>
             Due to its nature of going in the reverse direction until it hits position 0,
             it can trigger a lot of view creation errors if there are nested RecyclerViews,
             therefore should be avoided unless absolutely necessary.
             <p>
             This property is the best way to start rendering a LayoutManager from an arbitrary position
             and then laying out in both regular and reverse direction from there.
             E.g, if you want to start from position 20, then reverseLayout will first place it at
             the expected scroll offset <code>x</code> and render from there in both directions.
             <p>
             If you set this property to <code>false</code>, you cannot go before position 20.
             If you set it to <code>true</code>, you still cannot go after position 20 since
             LayoutManager knows there are no more items in that direction.
             <p>
             This option does not effect from where to start laying out items when there is too few
             items to completely fill RecyclerView. It only effects where to prioritize creation of
             new Views. If you have 3 items that needs to be placed in LTR fashion, it will always
             place item 0 first and do item placement towards the end of the view.
         * 
         */
        public static final int stackFromEnd = 0x7f01012f;
    };
}
