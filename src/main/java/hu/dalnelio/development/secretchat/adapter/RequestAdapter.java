/*
 * Keeps incoming requests in its own list and shows each one's sender and date, with accept and
 * ignore buttons that pass the request to Listener. add creates the list on first use and keeps at
 * most one entry per request id. remove and clear edit the list, and every change redraws all
 * rows. Accept and ignore only report the request; a row stays until remove or clear is called.
 */
package hu.dalnelio.development.secretchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.model.Request;

import java.util.ArrayList;
import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {

    private Listener mListener;
    private List<Request> mRequestList;

    public interface Listener {

        void onAccepted(Request request);

        void onIgnored(Request request);
    }

    public RequestAdapter(Listener listener) {

        mListener = listener;
    }

    /**
     * An existing entry with the same id is dropped and the new request is appended, so a repeat
     * moves to the end. With ids [1, 2, 3], adding id 2 gives [1, 3, 2].
     */
    public void add(Request request) {

        if (mRequestList != null) {

            // Replace an existing request with the same id
            for (Request r : mRequestList) {
                if (r.getId().equals(request.getId())) {
                    mRequestList.remove(r);
                    // Leaving the for-each right after removing stops iteration over the changed
                    // list, which would otherwise throw ConcurrentModificationException.
                    break;
                }
            }

        } else {

            mRequestList = new ArrayList<>();
        }
        mRequestList.add(request);
        notifyDataSetChanged();
    }

    /**
     * Matches by Request equals, whereas add matches by id.
     */
    public void remove(Request request) {
        mRequestList.remove(request);
        notifyDataSetChanged();
    }

    /**
     * Keeps the same list object, and leaves an adapter whose list was never created untouched.
     */
    public void clear() {

        if (mRequestList != null) {
            mRequestList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partner_request, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        Request request = mRequestList.get(position);

        holder.name.setText(request.getFrom());
        holder.date.setText(request.getFormattedDate());
    }

    @Override
    public int getItemCount() {
        return mRequestList == null ? 0 : mRequestList.size();
    }

    class RequestViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView ignore;
        TextView accept;
        TextView date;

        public RequestViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            ignore = itemView.findViewById(R.id.ignore);
            accept = itemView.findViewById(R.id.accept);
            date = itemView.findViewById(R.id.date);

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the holder at click time, so after earlier rows
                    // are removed the click still maps to the request now shown in this row.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Request request = mRequestList.get(getAdapterPosition());
                        mListener.onAccepted(request);
                    }
                }
            });

            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Request request = mRequestList.get(getAdapterPosition());
                        mListener.onIgnored(request);
                    }
                }
            });
        }
    }

}
