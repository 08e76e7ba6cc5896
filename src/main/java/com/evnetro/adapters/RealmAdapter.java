/*
 * Base class for RecyclerView adapters over Realm query results, leaving holder creation and
 * binding to subclasses. A change listener on the current results calls onRealmResultsChanged,
 * which redraws the whole list unless a subclass overrides it. Null results are allowed and show
 * as an empty list.
 */
package com.evnetro.adapters;

import android.support.v7.widget.RecyclerView;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

public abstract class RealmAdapter<T extends RealmObject, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected RealmResults<T> realmResults;

    public RealmAdapter(RealmResults<T> realmResults) {
        this.realmResults = realmResults;
        if (this.realmResults != null) {
            this.realmResults.addChangeListener(realmChangeListener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private final RealmChangeListener realmChangeListener = new RealmChangeListener() {
        @Override
        public void onChange() {
            RealmAdapter.this.onRealmResultsChanged();
        }
    };

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    public T getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return realmResults != null && realmResults.size() > position ? realmResults.get(position) : null;
    }

    public RealmResults<T> getRealmResults() {
        return realmResults;
    }

    /**
     * Moves the listener from the old results to the new ones, redraws the list, and returns the
     * old results to the caller.
     */
    public RealmResults<T> updateRealmResults(RealmResults<T> realmResults) {
        RealmResults<T> tempRealmResults = this.realmResults;
        if (this.realmResults != null) {
            this.realmResults.removeChangeListener(realmChangeListener);
        }
        if (realmResults != null) {
            realmResults.addChangeListener(realmChangeListener);
        }
        this.realmResults = realmResults;
        notifyDataSetChanged();
        return tempRealmResults;
    }

    public void unregisterListeners() {
        if (realmResults != null) {
            // Removes every listener on the current results, not only this adapter's.
            realmResults.removeChangeListeners();
        }
    }

    protected void onRealmResultsChanged() {
        notifyDataSetChanged();
    }
}
