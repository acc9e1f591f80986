/*
 * Lists each partner with the latest message of its conversation, reading the shared map of
 * Partner to messages. Rows follow the outer map's key order, and the last message is the last
 * value in that partner's inner map. add, update and remove only notify the RecyclerView, so the
 * map must already hold a partner that is added and still hold one that is removed, and positions
 * are found by matching partner ids. Taps and confirmed long-press deletions go out through
 * PartnersListener; the adapter never edits the map itself.
 */
package hu.dalnelio.development.secretchat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.listener.PartnersListener;
import hu.dalnelio.development.secretchat.model.Message;
import hu.dalnelio.development.secretchat.model.Partner;
import hu.dalnelio.development.secretchat.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.PartnerViewHolder> {

    /**
     * Not copied; its key order is the row order.
     */
    private LinkedHashMap<Partner, LinkedHashMap<String, Message>> mMessages;
    private PartnersListener mPartnersListener;
    private User mUser;

    public PartnersAdapter(User user,
                           LinkedHashMap<Partner, LinkedHashMap<String, Message>> messages,
                           PartnersListener partnersListener) {

        mUser = user;
        mMessages = messages;
        mPartnersListener = partnersListener;
    }

    /**
     * Redraws the row whose partner has the same id. If no partner matches, getPosition yields 0
     * and row 0 is redrawn.
     */
    public void update(Partner partner) {
        notifyItemChanged(getPosition(partner));
    }

    public void add(Partner partner) {
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The index is looked up by id among the current keys at call time, and row 0 is reported when
     * no key matches.
     */
    public void remove(Partner partner) {
        notifyItemRemoved(getPosition(partner));
    }

    @Override
    public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartnerViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partner, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(PartnerViewHolder holder, int position) {
        Partner partner = getPartner(position);
        Message message = getLastMessage(position);

        holder.name.setText(partner.getName());

        // Default colours are set on every bind because a recycled row may still carry the unread
        // highlight from another partner.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.purple_transparent));
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.purple));

        if (message != null) {
            // Messages whose sender equals mUser's id are labelled You and are never highlighted,
            // whatever their seen flag.
            if (message.getFrom().equals(mUser.getId())) {
                holder.from.setText("You");
            } else {
                holder.from.setText(partner.getName());
                // Highlight partners with an unread last message
                if (!message.isSeen()) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.purple));
                    holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                }
            }

            holder.content.setText(message.getContent());
            holder.date.setText(message.getFormattedDate());
        } else {
            // A partner with no messages clears all three fields, so a recycled row shows none of
            // another partner's text.
            holder.from.setText("");
            holder.content.setText("");
            holder.date.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // One row per partner key, including partners that have no messages yet.
        return mMessages == null ? 0 : mMessages.keySet().size();
    }

    private Partner getPartner(int position) {
        // Copies the key set into a list on every call, turning insertion order into positions.
        return mMessages != null ? new ArrayList<>(mMessages.keySet()).get(position) : null;
    }

    private int getPosition(Partner partner) {
        if (mMessages != null) {
            List<Partner> partnerList = new ArrayList<>(mMessages.keySet());

            for (int i = 0; i < partnerList.size(); i++) {
                // Matches by id rather than equals, so a Partner object with the same id but
                // different other fields still finds its row.
                if (partnerList.get(i).getId().equals(partner.getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private Message getLastMessage(int position) {
        if (mMessages != null) {
            Partner partner = getPartner(position);
            HashMap<String, Message> messageHashMap = mMessages.get(partner);
            if (messageHashMap != null && !messageHashMap.isEmpty()) {
                // The last inserted value counts as the newest: an inner map holding m1, m2, m3 in
                // that order yields m3.
                return new ArrayList<>(messageHashMap.values()).get(messageHashMap.size() - 1);
            }
        }
        return null;
    }

    class PartnerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView from;
        TextView content;
        TextView date;

        public PartnerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            from = itemView.findViewById(R.id.from);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mPartnersListener.onPartnerSelected(getPartner(getAdapterPosition()));
                    }
                }
            });

            // Consumes the long press only when the row has a position, and opens the delete
            // confirmation for that position.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        showConfirmDeleteDialog(itemView.getContext(), getAdapterPosition());
                        return true;
                    } else {
                        return false;
                    }
                }
            });

        }
    }

    /**
     * The position is captured when the dialog opens and resolved to a Partner only when DELETE is
     * pressed. The partner reported is therefore whichever one is at that index at confirmation
     * time.
     */
    private void showConfirmDeleteDialog(Context context, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("Are you sure you want to delete this Partner?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Partner partner = getPartner(position);
                        mPartnersListener.onPartnerRemoved(partner);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        alertDialog.show();
    }

}
