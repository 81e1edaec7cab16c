/*
 * Adds a child-attach listener to the RecyclerView that sets a click listener on each item view as
 * it is attached. A tap looks up that view's holder and reports its adapter position to whatever
 * listener setOnItemClickListener stored. Taps made while no listener is set, or after it is set
 * to null, do nothing.
 */
package prirebex.stadiumgif.phframe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a RecyclerView item into a call with that item's adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Setting it on each attach also covers views created or rebound later. It
                // replaces any click listener the item view already had.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The position is read at tap time, so it reflects the adapter's
                            // current order rather than the order when the view was bound.
                            int position = mRecyclerView.getChildViewHolder(v).getAdapterPosition();
                            mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
