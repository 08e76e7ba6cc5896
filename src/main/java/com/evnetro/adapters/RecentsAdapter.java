/*
 * Turns call records from a live Realm result set into list rows and groups them under Today,
 * Yesterday and Older headers. The constructor wraps this adapter in a
 * SimpleSectionedRecyclerViewAdapter, and a screen must attach that wrapper, not this adapter, to
 * get the headers. onRealmResultsChanged recomputes the header positions from each record's start
 * time whenever the results change. Each row is matched to a contact, taken from the list passed
 * to setContactList, by the trailing digits of the dialled number.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnetro.R;
import com.evnetro.adapters.holders.RecentViewHolder;
import com.evnetro.models.CallRegister;
import com.evnetro.models.Contact;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecentsAdapter extends RealmAdapter<CallRegister, RecentViewHolder> {

    private final Context context;
    private final View.OnClickListener onClickItem;
    private final SimpleSectionedRecyclerViewAdapter sectionedAdapter;

    private List<Contact> contactList;

    public RecentsAdapter(Context context, RealmResults<CallRegister> realmResults, View.OnClickListener onClickItem) {
        super(realmResults);
        this.context = context;
        // Row ids come from getItemId, so a row keeps its id across result updates as long as its
        // start time is unchanged.
        setHasStableIds(true);
        this.onClickItem = onClickItem;
        sectionedAdapter = new SimpleSectionedRecyclerViewAdapter(context, R.layout.item_section_recent, android.R.id.text1,
                this);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the current result count fall back to the default id instead of reading
        // the Realm results out of range.
        if (getItemCount() > position) {
            return realmResults.get(position).getStartDateTime().hashCode();
        }

        return super.getItemId(position);
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_with_options, parent, false);

        return new RecentViewHolder(view, onClickItem);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        CallRegister callRegister = getItem(position);

        holder.bind(position, callRegister, getContactByCallRegister(callRegister));
    }

    /**
     * Configures the section headers when the data set is on update.
     */
    @Override
    protected void onRealmResultsChanged() {
        super.onRealmResultsChanged();

        /**
         * Seccion registers of calls on today, yesterday, and older
         */
        int auxCount = -1;
        // auxCount records the last header added: -1 means none, 0 means Today, 1 means Yesterday.
        // Headers go at the first index where a start time crosses each boundary, so the grouping
        // only comes out right when the results run newest first.
        ArrayList<SimpleSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<>();
        /* Today date and time */
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Today's boundary is midnight plus one millisecond, so a call started exactly at
        // 00:00:00.000 falls before it and counts as yesterday.
        calendar.set(Calendar.MILLISECOND, 1);
        Date today = calendar.getTime();
        /* Yesterday date time */
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();

        int size = realmResults.size();
        for (int i = 0; i < size; i++) {
            CallRegister callRegister = realmResults.get(i);
            Date callRegisterStartTime = new Date(callRegister.getStartDateTime());
            // Example, with records from 10:00 today, 20:00 yesterday and three days ago: i=0
            // takes the last branch and adds Today at 0; i=1 adds Yesterday at 1; i=2 adds Older
            // at 2 and stops. If the first record is already older than yesterday, only Older at 0
            // is added.
            if ((auxCount <= 0 && today.after(callRegisterStartTime))) {
                auxCount = 1;
                if (yesterday.after(callRegisterStartTime)) {
                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, context.getString(R.string.older)));
                    break;
                } else {
                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, context.getString(R.string.yesterday)));
                }
            } else if (auxCount == 1 && yesterday.after(callRegisterStartTime)) {
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, context.getString(R.string.older)));
                break;
            } else if (auxCount == -1) {
                auxCount = 0;
                // The Today header is always placed at index 0, because this branch is only
                // reachable on the first record.
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(0, context.getString(R.string.today)));
            }
        }
        SimpleSectionedRecyclerViewAdapter.Section[]
                dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        // The wrapper receives a fresh array on every change, so stale headers from earlier
        // results are replaced, not merged.
        sectionedAdapter.setSections(sections.toArray(dummy));
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;

        // Only redraws while the Realm results are still valid, since binding reads from them.
        if (realmResults.isValid()) {
            notifyDataSetChanged();
        }
    }

    public SimpleSectionedRecyclerViewAdapter getSectionedAdapter() {
        return sectionedAdapter;
    }

    @Nullable
    private Contact getContactByCallRegister(CallRegister callRegister) {
        // With no contact list yet, or an empty one, every row binds with a null contact.
        if (this.contactList != null && !this.contactList.isEmpty()) {
            // Matches on the last 8 characters of dest, e.g. "00115512345678" gives "12345678", or
            // on the whole of a shorter dest. The first contact whose number's digits contain them
            // wins.
            String number = callRegister.getDest().substring(Math.max(0, callRegister.getDest()
                    .length() - 8));
            for (Contact contact : this.contactList) {
                if (contact.getNumber().replaceAll("\\D", "").contains(number)) {
                    return contact;
                }
            }
        }

        return null;
    }
}
