/*
 * Shows a list of AdminItem rows and reports a tapped row's chat id through Listener. update(List)
 * keeps the caller's list itself, not a copy, and redraws everything. update(AdminItem) replaces
 * one row in place, matched by chat id. Each row's background colour is chosen at bind time from
 * its chat id and its message count.
 */
package hu.dalnelio.development.secretchat.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.model.AdminItem;

import java.util.List;

public class AdminChatAdapter extends RecyclerView.Adapter<AdminChatAdapter.ChatViewHolder> {

    private Listener mListener;
    private List<AdminItem> mChatList;
    /**
     * Message-count threshold for the solid purple background. Only counts strictly above it
     * qualify, so a count of 100 still gets purple_transparent.
     */
    private static int MAX = 100;

    public interface Listener {

        void onSelected(String chatId);
    }

    public AdminChatAdapter(Listener listener) {

        mListener = listener;
    }

    /**
     * Later changes the caller makes to this same list show up on the next bind. A null list gives
     * an empty view, because getItemCount returns 0 for it.
     */
    public void update(List<AdminItem> chatList) {

        mChatList = chatList;
        notifyDataSetChanged();
    }

    /**
     * Replaces the first row whose chat id equals the item's and redraws only that row. Removing
     * and then adding at the same index keeps the row where it was. An unknown chat id, or a list
     * that was never set, changes nothing.
     */
    public void update(AdminItem adminItem) {

        if (mChatList != null) {
            for (int i = 0; i < mChatList.size(); i++) {
                if (mChatList.get(i).getChatId().equals(adminItem.getChatId())) {
                    mChatList.remove(i);
                    mChatList.add(i, adminItem);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        AdminItem adminItem = mChatList.get(position);

        // The debug_1 substring test comes first, so such rows are white even above MAX. Otherwise
        // a count of 150 gives purple and 100 gives purple_transparent.
        if (adminItem.getChatId().contains("debug_1")) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
        } else if (adminItem.getMessageCount() > MAX) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.purple));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.purple_transparent));
        }

        holder.chatId.setText(adminItem.getChatId());
        holder.date.setText(adminItem.getFormattedDate());
        // Appending an empty string turns the count into text, because setText with a bare int
        // would treat it as a string resource id.
        holder.counter.setText(adminItem.getMessageCount() + "");
    }

    @Override
    public int getItemCount() {
        return mChatList == null ? 0 : mChatList.size();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView chatId;
        TextView date;
        TextView counter;

        public ChatViewHolder(View itemView) {
            super(itemView);
            chatId = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            counter = itemView.findViewById(R.id.counter);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks that arrive while the row has no adapter position, such as during
                    // removal, are dropped rather than indexing the list with NO_POSITION.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onSelected(mChatList.get(getAdapterPosition()).getChatId());
                    }
                }
            });
        }
    }

}
