/*
 * Renders the conversation with one partner from a map, shared with the caller, of Partner to that
 * partner's messages keyed by string. Every lookup calls mMessages.get(mPartner) and copies the
 * inner map's values into a list, so row positions follow the inner LinkedHashMap's insertion
 * order. The adapter keeps no copy of its own, and add and update only signal the RecyclerView
 * after the map has changed. The row layout is chosen by comparing a message's sender with the
 * partner's id, and tapping a bubble toggles its date.
 */
package hu.dalnelio.development.secretchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.model.Message;
import hu.dalnelio.development.secretchat.model.Partner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied, so changes callers make to it are what the adapter shows. Inner maps keep
     * insertion order, which is the display order, and finding this partner's entry relies on
     * Partner's equals and hashCode.
     */
    private LinkedHashMap<Partner, LinkedHashMap<String, Message>> mMessages;
    private Partner mPartner;

    public MessageAdapter(Partner partner, LinkedHashMap<Partner, LinkedHashMap<String, Message>> messages) {
        mMessages = messages;
        mPartner = partner;
    }

    /**
     * Signals an insertion at the last index of the shared map, which already holds the message.
     * The message itself is read from the map when the row is bound.
     */
    public void add(Message message) {
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Rebinds every row, which also moves the seen marker when the last message changes.
     */
    public void update(Message message) {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than PARTNER_MESSAGE inflates the user layout.
        return viewType == Type.PARTNER_MESSAGE ?
                new PartnerMessageViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partner_message, parent, false)
                ) :
                new UserMessageViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_message, parent, false)
                );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts are valid because onCreateViewHolder built each holder from the same
        // getItemViewType value for this position.
        if (getItemViewType(position) == Type.USER_MESSAGE) {
            bindUserItem((UserMessageViewHolder) holder, position);
        } else {
            bindPartnerItem((PartnerMessageViewHolder) holder, position);
        }
    }

    private void bindUserItem(UserMessageViewHolder holder, int position) {
        // Recycled holders may still show a date or seen marker from another message, so both are
        // hidden before the new message is bound.
        holder.seen.setVisibility(View.GONE);
        holder.date.setVisibility(View.GONE);

        Message message = getMessage(position);

        if (message != null) {
            holder.content.setText(message.getContent());
            holder.date.setText(message.getFormattedDate());

            // The "seen" marker is only shown on the last message
            if (message.isSeen() && position == getItemCount() - 1) {
                holder.seen.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindPartnerItem(PartnerMessageViewHolder holder, int position) {
        // The date starts hidden again on every bind because holders are reused; only a tap on the
        // content shows it.
        holder.date.setVisibility(View.GONE);

        Message message = getMessage(position);

        if (message != null) {
            holder.content.setText(message.getContent());
            holder.date.setText(message.getFormattedDate());
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the map is missing or has no entry for this partner.
        if (mMessages != null) {
            HashMap<String, Message> messageHashMap = mMessages.get(mPartner);
            if (messageHashMap != null) {
                return messageHashMap.size();
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null message and any sender other than the partner's id both map to USER_MESSAGE.
        Message message = getMessage(position);
        return message != null && message.getFrom().equals(mPartner.getId()) ? Type.PARTNER_MESSAGE : Type.USER_MESSAGE;
    }

    private Message getMessage(int position) {
        if (mMessages != null) {
            HashMap<String, Message> messageHashMap = mMessages.get(mPartner);
            if (messageHashMap != null) {
                // Copies all values on every call, so one lookup costs O(n). For messages inserted
                // in the order A, B, C, position 2 gives C.
                return new ArrayList<>(messageHashMap.values()).get(position);
            }
        }
        return null;
    }

    /**
     * Returns the index of the first message with the same id in display order, or 0 when nothing
     * matches or the map is missing.
     */
    private int getPosition(Message message) {
        if (mMessages != null) {
            HashMap<String, Message> messageHashMap = mMessages.get(mPartner);
            if (messageHashMap != null) {
                List<Message> messageList = new ArrayList<>(messageHashMap.values());

                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getId().equals(message.getId())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    private class Type {
        private static final int USER_MESSAGE = 0;
        private static final int PARTNER_MESSAGE = 1;
    }

    private class PartnerMessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView content;
        TextView date;

        PartnerMessageViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);


            // Shows or hides only this bubble's date. The state lives in the view, so the next
            // bind hides the date again.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (date.getVisibility() == View.GONE) {
                        date.setVisibility(View.VISIBLE);
                    } else {
                        date.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private class UserMessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView content;
        TextView date;
        TextView seen;

        UserMessageViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            seen = itemView.findViewById(R.id.seen);

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (date.getVisibility() == View.GONE) {
                        date.setVisibility(View.VISIBLE);
                    } else {
                        date.setVisibility(View.GONE);
                    }

                    // The date toggle above runs even without a position; the seen logic below
                    // needs one to look up the message.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {

                        Message message = getMessage(getAdapterPosition());

                        if (message != null) {
                            // Hides the marker only on rows that are not last, so the last row
                            // keeps the one bindUserItem set. With five seen messages, tapping the
                            // second shows the marker there and a second tap hides it.
                            if (seen.getVisibility() == View.VISIBLE && getAdapterPosition() < getItemCount() - 1) {
                                seen.setVisibility(View.GONE);
                            } else if (seen.getVisibility() == View.GONE && message.isSeen()) {
                                seen.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

}
